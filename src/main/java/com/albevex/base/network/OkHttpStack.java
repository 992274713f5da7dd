package com.albevex.base.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Lets Volley's HurlStack open its connections through OkHttp's HttpURLConnection adapter.
 */
public final class OkHttpStack extends HurlStack {
	private final OkUrlFactory urlFactory;

	/**
	 * Create a OkHttpStack with default OkHttpClient.
	 */
	public OkHttpStack() {
		this(new OkHttpClient());
	}

	/**
	 * Create a OkHttpStack with the given OkHttpClient.
	 *
	 * @param client client used to open connections
	 */
	private OkHttpStack(OkHttpClient client) {
		// Each stack owns its own client; it shares no connections with BaseRequest.httpClient.
		this.urlFactory = new OkUrlFactory(client);
	}

	@Override
	protected final HttpURLConnection createConnection(URL url) throws IOException {
		return this.urlFactory.open(url);
	}
}
