/*
 * The singleton ApiClient for the chat server. getApi maps api numbers to paths on the host named
 * by the nyx_api_host string, and code hands the base class the reply's code. The static methods
 * are the entry points, and all of them go through the one instance.
 */
package com.l99.nyx.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.client.ApiClient;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.IApi;
import com.l99.nyx.data.NYXResponse;

import java.util.List;

/** The chat (NYX) server's client. */
public class NYXClient extends ApiClient<NYXResponse> {
	/**
	 * Built once when the class loads; every static call uses this instance.
	 */
	private static final NYXClient s_client = new NYXClient();

	private NYXClient() {
		super(NYXResponse.class);
	}

	@Override
	protected IApi getApi() {
		return new Table(R.string.nyx_api_host)
				.add(30, 1, 2, "/friend/list")
				.add(31, 2, 2, "/friend/add")
				.add(38, 2, 2, "/friend/remove")
				.add(42, 2, 2, "/friend/block")
				.add(43, 1, 2, "/friend/blacklist")
				.add(79, 1, 2, "/user/view")
				.add(101, 2, 2, "/first/message")
				.add(102, 1, 2, "/org/list")
				.add(103, 1, 2, "/org/members")
				.add(104, 1, 2, "/org/search")
				.add(110, 2, 2, "/file/upload");
	}

	@Override
	protected int code(NYXResponse response) {
		return response.code;
	}

	public static void requestSync(Activity activity, final int api, ApiResponseHandler<NYXResponse> handler,
			final List<ApiParam<?>> params) {
		// send is given the request as a lambda instead of the request running here. api and
		// params are final so the lambda can capture them.
		s_client.send(activity, null, null, api, handler, () -> s_client.request(api, params, false, null));
	}

	/** Stores a chat message's file on the server (api 110) on this thread: its stored path, or null when refused. */
	public static String upload(String file) throws Exception {
		// The file at the given path is sent under the form field name "file".
		IgnitedHttpResponse answer = s_client.upload(110, null, "file", file);
		// A null answer gives a null response. A body Gson cannot parse throws, and the exception
		// reaches the caller.
		NYXResponse response = answer == null ? null : new Gson().fromJson(answer.getResponseBodyAsString(), NYXResponse.class);
		// Only a reply with code CODE_OK yields a path; a null answer or any other code yields
		// null, and msg is dropped.
		return response != null && response.code == CODE_OK ? response.data.path : null;
	}
}
