package com.albevex.base.network;

import com.albevex.core.util.AppConfig;
import com.albevex.libs.crypto.AesCipher;
import com.albevex.model.CallRecord;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses set url, record and the flags, and override shouldSend and parseResponse for their
 * own behaviour.
 */
public class BaseRequest {
    protected String url;
    protected static String apiBaseUrl;

    protected CallRecord record = null;
    protected String payload = "";
    protected String response = null;
    protected JSONObject json = null;

    protected boolean encrypted = false;
    protected boolean signed = false;
    protected boolean sendDeviceId = false;

    protected OkHttpClient httpClient = new OkHttpClient();

    public static void setBaseUrl(String apiBaseUrl) {
        BaseRequest.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Runs synchronously on the calling thread through OkHttp's execute, so it must not be called
     * from the main thread. Any failure is printed and swallowed.
     */
    public final Object execute() {
        if (this.shouldSend()) {
            try {
                // Prepare request body
                this.prepareData();

                // The payload is sent in a form field named data. deviceId is added only when
                // sendDeviceId is set.
                FormBody.Builder formBuilder = new FormBody.Builder().add("data", payload);
                if (sendDeviceId) {
                    formBuilder.add("deviceId", AppConfig.getInstance().getDeviceId());
                }
                FormBody formBody = formBuilder.build();

                // Prepare request
                Request request = new Request.Builder()
                        .url(this.url)
                        .post(formBody)
                        .build();

                // Execute request
                Response httpResponse = httpClient.newCall(request).execute();

                // A non-2xx status closes the response, skips parsing and ends in the catch below.
                if (!httpResponse.isSuccessful()) {
                    httpResponse.close();
                    throw new IOException("Unexpected code " + httpResponse);
                }

                response = httpResponse.body().string();

                if (response != null) {
                    //means success
                    this.parseResponse();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected boolean shouldSend() {
        return true;
    }

    protected Object parseResponse() throws JSONException { return null; }

    protected final void prepareData() throws JSONException {
        // Without a record the payload keeps its previous value, and the encryption steps below
        // apply to that value.
        if (record != null) {
            payload = record.toJsonString(false);
        }

        if (encrypted) {
            payload = AesCipher.getInstance().encryptString(payload);
        }

        if (signed) {
            payload = AesCipher.getInstance().encryptString(payload);
        }
    }

}
