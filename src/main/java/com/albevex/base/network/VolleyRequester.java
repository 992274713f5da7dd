/*
 * Sends a BaseRequest's form payload through a shared Volley queue rather than a direct OkHttp
 * call. init must run first: it stores the base URL and creates and starts the static queue that
 * send adds to. FormRequest is an inner class that reads and writes the enclosing requester's
 * fields. Its getParams builds the payload through prepareData when Volley asks for the body. Its
 * parseNetworkResponse stores the reply text in response and runs parseResponse.
 */
package com.albevex.base.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.albevex.core.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VolleyRequester extends BaseRequest {
	private static RequestQueue requestQueue;

	/* Volley Based Requester */
	public final class FormRequest<T> extends Request<T> {
		private final Response.Listener<T> listener;

		/**
		 * Creates a new POST request.
		 *
		 * @param url           the URL to fetch the response at
		 * @param listener      the listener to receive the parsed response
		 * @param errorListener the error listener
		 */
		public FormRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);

			this.listener = listener;
		}

		@Override
		protected final void deliverResponse(T response) {
			this.listener.onResponse(response);
		}

		@Override
		protected final Map<String, String> getParams() {
			// shouldSend is checked again here because Volley builds the body only later. If
			// prepareData throws, payload keeps the value it held before the failing step.
			if (shouldSend()) {
				try {
					prepareData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("data", payload);
			if (sendDeviceId) {
				params.put("deviceId", AppConfig.getInstance().getDeviceId());
			}

			return params;
		}

		@Override
		public final Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content-Type", "application/x-www-form-urlencoded");
			return map;
		}

		@Override
		protected final Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// new String never yields null, so parseResponse runs for every decoded reply. Its
				// return value is ignored, and the delivered result is always null.
				VolleyRequester.this.response = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				if (VolleyRequester.this.response != null) {
					//means success
					parseResponse();
				}
			} catch (JSONException e) {
				// A JSON or charset failure becomes a ParseError, which Volley hands to the error
				// listener instead of the success listener.
				return Response.error(new ParseError(e));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			}

			return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	/* Class Methods */
	public static void init(String url, Context context) {
		apiBaseUrl = url;
		VolleyRequester.requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
		VolleyRequester.requestQueue.start();
	}

	public final void send() {
		// Like execute, nothing is sent when shouldSend is false.
		if (!shouldSend())
			return;

		// Build request
		FormRequest<Object> request = new FormRequest<Object>(this.url, new Response.Listener<Object>() {
			@Override
			public final void onResponse(Object result) {
			}
		}, new Response.ErrorListener() {
			@Override
			public final void onErrorResponse(VolleyError error) {

			}
		});

		requestQueue.add(request);
	}

	/* UI Handler Related */
	public interface RequestCallback {

	}
}
