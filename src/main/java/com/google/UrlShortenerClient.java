/*
 * Sends requests to the URL shortener through one private instance, reusing ApiClient's threading,
 * JSON parsing and delivery to the handler.
 */
package com.google;

import android.app.Activity;

import com.google.data.Response;
import com.l99.android.activities.R;
import com.l99.client.ApiClient;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.IApi;

import java.util.List;

/** The URL shortener's client. An answer succeeds when it holds the short link. */
public class UrlShortenerClient extends ApiClient<Response> {
	private static final UrlShortenerClient s_client = new UrlShortenerClient();

	private UrlShortenerClient() {
		super(Response.class);
	}

	@Override
	protected IApi getApi() {
		// Builds a new table on every call: api 1, type 2 and auth 1 (POST without auth, by IApi's
		// rules), path /url under the url_shortener_host string.
		return new Table(R.string.url_shortener_host).add(1, 2, 1, "/url");
	}

	@Override
	protected int code(Response response) {
		// A missing id gives code 0, which ApiClient reports to the handler as status 0.
		return response.id == null ? 0 : CODE_OK;
	}

	public static void requestSync(Activity activity, final int api, ApiResponseHandler<Response> handler,
			final List<ApiParam<?>> params) {
		// There is no progress dialog and no listener, and the call runs on ApiClient's worker
		// thread.
		s_client.send(activity, null, null, api, handler, () -> s_client.request(api, params, false, null));
	}
}
