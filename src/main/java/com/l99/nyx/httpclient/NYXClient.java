package com.l99.nyx.httpclient;

import android.app.Activity;

import com.l99.android.activities.R;
import com.l99.client.ApiClient;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.IApi;
import com.l99.nyx.data.NYXResponse;

import java.util.List;

/** The chat (NYX) server's client. */
public class NYXClient extends ApiClient<NYXResponse> {
	private static final NYXClient s_client = new NYXClient();

	private NYXClient() {
		super(NYXResponse.class);
	}

	@Override
	protected IApi getApi() {
		return new Table(R.string.nyx_api_host)
				.add(38, 2, 2, "/friend/remove")
				.add(42, 2, 2, "/friend/block")
				.add(79, 1, 2, "/user/view")
				.add(101, 2, 2, "/first/message")
				.add(102, 1, 2, "/org/list");
	}

	@Override
	protected int code(NYXResponse response) {
		return response.code;
	}

	public static void requestSync(Activity activity, final int api, ApiResponseHandler<NYXResponse> handler,
			final List<ApiParam<?>> params) {
		s_client.send(activity, null, null, api, handler, () -> s_client.request(api, params, false, null));
	}
}
