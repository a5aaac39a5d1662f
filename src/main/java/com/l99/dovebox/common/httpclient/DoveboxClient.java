/*
 * A single shared client over ApiClient. getApi maps api numbers to server paths, code hands back
 * each reply's code field, and an in-memory map caches replies. The static requestSync overloads
 * fill in defaults and end in one call that passes the activity, message, listener, handler and a
 * lambda doing the request to send; uploadSync does the same with an upload. getCache answers for
 * any url, but onSuccess stores only the media types reply, so that is the only reply ever found
 * there.
 */
package com.l99.dovebox.common.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.l99.android.activities.R;
import com.l99.client.ApiClient;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.IApi;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.interfaces.IUnnetListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dovebox server's client. A progress dialog with the message shows while a request runs.
 */
public class DoveboxClient extends ApiClient<Response> {
	/** The pin media types: fixed data, so a successful answer is kept and used again. */
	private static final int API_MEDIA_TYPES = 701;
	private static final DoveboxClient s_client = new DoveboxClient();

	/**
	 * Keyed by url. Nothing here removes entries, so a stored media types reply is reused for as
	 * long as the process lives.
	 */
	private final Map<String, IgnitedHttpResponse> mCache = new ConcurrentHashMap<String, IgnitedHttpResponse>();

	private DoveboxClient() {
		super(Response.class);
	}

	@Override
	protected IApi getApi() {
		// The first argument of each add is the api number that callers pass as api. The two
		// middle numbers are passed to Table as they stand, and the path goes under the
		// dovebox_api_host resource.
		return new Table(R.string.dovebox_api_host)
				.add(1, 2, 1, "/user/register")
				.add(2, 2, 1, "/user/login")
				.add(3, 2, 2, "/user/complete")
				.add(4, 2, 1, "/user/login_partner")
				.add(5, 1, 2, "/user/location")
				.add(7, 1, 2, "/user/search")
				.add(9, 2, 2, "/user/avatar")
				.add(10, 2, 2, "/user/bind_weibo")
				.add(11, 1, 1, "/app/version")
				.add(12, 2, 2, "/user/name")
				.add(13, 2, 2, "/user/password")
				.add(101, 1, 2, "/follow/followers")
				.add(102, 1, 2, "/follow/followings")
				.add(103, 2, 2, "/follow/add")
				.add(104, 2, 2, "/follow/remove")
				.add(201, 1, 2, "/dashboard/view")
				.add(203, 1, 2, "/dashboard/mine")
				.add(205, 1, 2, "/dashboard/replies")
				.add(206, 1, 2, "/dashboard/timeline")
				.add(303, 2, 2, "/dashboard/edit/photo")
				.add(305, 2, 2, "/dashboard/edit/photos")
				.add(308, 2, 2, "/dashboard/edit/text")
				.add(502, 2, 2, "/dashboard/reply")
				.add(504, 2, 2, "/comment/reply")
				.add(601, 1, 2, "/notify/count")
				.add(602, 1, 2, "/notify/list")
				.add(API_MEDIA_TYPES, 1, 2, "/dashboard/mediatypes")
				.add(903, 1, 2, "/dashboard/times");
	}

	@Override
	protected int code(Response response) {
		return response.code;
	}

	@Override
	protected IgnitedHttpResponse getCache(String url, int method) {
		return mCache.get(url);
	}

	/** The media types request has no params, so its url is the cache key request() looks up. */
	@Override
	protected void onSuccess(int api, IgnitedHttpResponse answer) {
		if (api == API_MEDIA_TYPES) {
			mCache.put(s_api.url(api), answer);
		}
	}

	public static void requestSync(Activity activity, IUnnetListener listener, int api,
			ApiResponseHandler<Response> handler, List<ApiParam<?>> params) {
		// The defaults are isReset false and no message.
		requestSync(activity, listener, api, handler, params, false, null);
	}

	public static void requestSync(Activity activity, IUnnetListener listener, int api,
			ApiResponseHandler<Response> handler, List<ApiParam<?>> params, boolean isReset) {
		requestSync(activity, listener, api, handler, params, isReset, null);
	}

	public static void requestSync(Activity activity, IUnnetListener listener, final int api,
			ApiResponseHandler<Response> handler, final List<ApiParam<?>> params, final boolean isReset, String message) {
		// The lambda puts off the request until send runs it; api, params and isReset are captured
		// as given.
		s_client.send(activity, message, listener, api, handler, () -> s_client.request(api, params, isReset, null));
	}

	/** Sends the file as the multipart part name; an upload has no isReset to hand on. */
	public static void uploadSync(Activity activity, final int api, ApiResponseHandler<Response> handler,
			final List<ApiParam<?>> params, final String name, final String file, boolean isReset, String message) {
		// Unlike requestSync, this passes no IUnnetListener.
		s_client.send(activity, message, null, api, handler, () -> s_client.upload(api, params, name, file));
	}
}
