/*
 * Talks to the wwere server through ApiClient, with one shared instance behind static entry
 * points. requestSync reads the stored location, appends it as lat and lng to a copy of the
 * caller's parameters and passes the request to send, which reports through the handler.
 * requestNow skips all of that and sends on the calling thread.
 */
package com.l99.wwere.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.client.ApiClient;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.IApi;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Response;

import java.util.ArrayList;
import java.util.List;

/** The places (wwere) server's client: every request carries the stored location as lat and lng. */
public class WwereClient extends ApiClient<Response> {
	/**
	 * The single instance that both static methods go through; the private constructor keeps it
	 * the only one.
	 */
	private static final WwereClient s_client = new WwereClient();

	private WwereClient() {
		super(Response.class);
	}

	@Override
	protected IApi getApi() {
		// The API paths sit on the host named by the string resource wwere_api_host.
		return new Table(R.string.wwere_api_host).add(1, 1, 2, "/village/near").add(2, 1, 2, "/geocode/reverse");
	}

	@Override
	protected int code(Response response) {
		// Hands ApiClient the response's own code field to judge the outcome by.
		return response.code;
	}

	public static void requestSync(Activity activity, final int api, ApiResponseHandler<Response> handler,
			List<ApiParam<?>> params) {
		// The location is stored as JSON, e.g. {"lat":"30.26","lng":"120.15"} as ApiClientTest
		// saves it, and is read back into a LatLng.
		LatLng at = new Gson().fromJson(ConfigWrapper.get("l99.com.key_latlng", null), LatLng.class);
		// Copies the caller's list so adding lat and lng leaves it unchanged; a null list starts
		// empty.
		final List<ApiParam<?>> all = params == null ? new ArrayList<ApiParam<?>>() : new ArrayList<ApiParam<?>>(params);
		all.add(new ApiParam<String>("lat", at.getLat()));
		all.add(new ApiParam<String>("lng", at.getLng()));
		// The request is wrapped in a lambda that send runs when it chooses; the lambda captures
		// all, which is why that list is final.
		s_client.send(activity, null, null, api, handler, () -> s_client.request(api, all, false, null));
	}

	/** Sends the request on this thread, as it is; the answer, or null when none came. */
	public static Response requestNow(int api, List<ApiParam<?>> params) {
		try {
			IgnitedHttpResponse answer = s_client.request(api, params);
			return answer == null ? null : new Gson().fromJson(answer.getResponseBodyAsString(), Response.class);
		} catch (Exception e) {
			return null;
		}
	}
}
