/*
 * Posts a device's push registration id, together with the device id, to the "/register" path of a
 * configured server as a form-encoded POST. Failures caused by I/O errors or non-200 responses are
 * retried with exponential backoff. The base URL must be set with setServerUrl before
 * registerDevice runs, which GcmRegistrar.register does before starting the registration task.
 */
package com.albevex.base.gcm;

import android.util.Log;

import com.albevex.core.util.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerRegistrar {

    /**
     * Base URL of the registration server.
     */
    private static String serverUrl;
    /**
     * Random number generator used to backoff.
     */
    private static final Random random = new Random();

    /**
     * Package-private and not synchronised; it is written once per register() call before the task
     * thread starts.
     */
    static void setServerUrl(String url) {
        serverUrl = url;
    }
    /**
     * Registers the device's registration id with the server.
     *
     * @throws java.io.IOException when every attempt failed.
     */
    static void registerDevice(String regId) throws IOException {
        Log.i("GCM", "registering device (regId = " + regId + ")");
        String serverUrl = ServerRegistrar.serverUrl + "/register";
        Map<String, String> params = new HashMap<>();
        params.put("regId", regId);
        params.put("deviceId", AppConfig.getInstance().getDeviceId());

        // Starts between 2000 and 2999 ms and doubles after each failure. From 2500 ms, the waits
        // are 2500, 5000, 10000 and 20000 ms: four sleeps between five attempts.
        long backoff = random.nextInt(1000) + 2000;
        // Retry up to five times with exponential backoff.
        for (int i = 1; i <= 5; i++) {
            Log.d("GCM", "Attempt #" + i + " to register");
            try {
                postParams(serverUrl, params);
                break;
            } catch (IOException e) {
                Log.e("GCM", "Failed to register on attempt " + i + ":" + e);
                // Only the fifth failure escapes to the caller; earlier ones fall through to the
                // sleep.
                if (i == 5) {
                    throw e;
                }
                try {
                    Log.d("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCM", "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint   POST address.
     * @param params request parameters.
     * @throws java.io.IOException propagated from POST.
     */
    private static void postParams(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception, which the retry loop does not catch,
            // so it is not retried.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            // Keys and values are joined as key=value pairs with '&' between them; the values are
            // appended as given.
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("GCM", "Posting '" + body + "' to " + url);
        // Uses the platform default charset. The byte count, not the character count, is what the
        // fixed-length mode below must match.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body without buffering it. Writing any other number
            // of bytes than declared makes the request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure and
            // triggers a retry.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Always released, whether the post succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
