/*
 * Subclasses describe their server with a Table and say how to read a result code from an answer.
 * send runs the given call on a new thread, parses the body with Gson into mType and posts the
 * outcome to the main thread. There it dismisses the optional progress dialog and calls the
 * handler. An answer carrying CODE_SESSION_INVALID then also triggers a user reload.
 */
package com.l99.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.interfaces.IUnnetListener;
import com.l99.utils.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * A server's client: each request runs off the UI thread, its JSON answer becomes a T and reaches
 * the handler on the main thread with status 1 (code 1000), 0 (refused) or -1 (no answer, no JSON).
 */
public abstract class ApiClient<T> extends HttpClient {
	public static final int CODE_OK = 1000;
	/** The basic auth credentials no longer match a user. */
	public static final int CODE_SESSION_INVALID = 10001;

	/**
	 * The class Gson builds each answer as, passed in because the generic type is erased.
	 */
	private final Class<T> mType;

	protected ApiClient(Class<T> type) {
		mType = type;
	}

	/** What the request sends; it may return null when nothing came back. */
	protected interface Call {
		IgnitedHttpResponse send() throws Exception;
	}

	protected abstract int code(T response);

	/** Told of each successful answer, on the request's thread. */
	protected void onSuccess(int api, IgnitedHttpResponse answer) {
	}

	protected void send(Activity activity, String message, final IUnnetListener listener, final int api,
			final ApiResponseHandler<T> handler, final Call call) {
		// A null message means no dialog; otherwise the dialog is shown at once from the caller's
		// thread.
		final ProgressDialog dialog = message == null ? null : ProgressDialog.show(activity, null, message);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				T response = null;
				try {
					IgnitedHttpResponse answer = call.send();
					// A null answer skips parsing and leaves response null, which becomes status
					// -1.
					response = answer == null ? null : new Gson().fromJson(answer.getResponseBodyAsString(), mType);
					if (response != null && code(response) == CODE_OK) {
						onSuccess(api, answer);
					}
				} catch (Exception e) {
					// A failure in send or in parsing leaves response null, while one thrown by
					// onSuccess keeps the parsed response.
					Log.w("ApiClient", e);
				}
				// A final copy so that the posted Runnable can read it.
				final T result = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Example: code 1000 gives status 1, code 10001 gives status 0, and no
						// response gives -1 with code left at 0, so the session check below cannot
						// fire.
						int code = result == null ? 0 : code(result);
						handler.onResult(api, (byte) (result == null ? -1 : code == CODE_OK ? 1 : 0), result);
						// Runs only after the handler has seen the result.
						if (code == CODE_SESSION_INVALID) {
							if (listener != null) {
								listener.onReloadUser();
							}
							UserFull.onReLogined();
						}
					}
				});
			}
		}.start();
	}

	/** Preemptive: the stored user's long_no and password go with the request itself. */
	@Override
	protected void basicAuth(AbstractHttpClient httpClient, HttpRequest httpRequest, String host, int port) {
		// The user is read on every request, so a changed password applies to the next request
		// sent.
		UserFull user = DoveboxApp.getInstance().getUserFull();
		httpRequest.addHeader(BasicScheme.authenticate(
				new UsernamePasswordCredentials(String.valueOf(user.long_no), user.password), "UTF-8", false));
	}

	/** No answers are kept unless a client says otherwise. */
	@Override
	protected IgnitedHttpResponse getCache(String url, int method) {
		return null;
	}

	/** A server's requests: each api id's type, auth and path under the address a config.xml string holds. */
	public static class Table implements IApi {
		private final int mHost;
		/**
		 * Each row is {type, auth, path}, read back by the getters at indexes 0, 1 and 2.
		 */
		private final Map<Integer, Object[]> mRows = new HashMap<Integer, Object[]>();

		public Table(int host) {
			mHost = host;
		}

		public Table add(int api, int type, int auth, String path) {
			mRows.put(api, new Object[] { type, auth, path });
			return this;
		}

		private String base() {
			// Read from resources on every call, never cached.
			return DoveboxApp.getInstance().getString(mHost);
		}

		public String url(int api) {
			// The host string followed by the row's path; an id that was never added makes url,
			// type and auth throw a NullPointerException.
			return base() + mRows.get(api)[2];
		}

		public int type(int api) {
			return (Integer) mRows.get(api)[0];
		}

		public int auth(int api) {
			return (Integer) mRows.get(api)[1];
		}

		public String host() {
			return URI.create(base()).getHost();
		}

		public int port() {
			// URI.getPort gives -1 when the address names no port.
			return URI.create(base()).getPort();
		}
	}
}
