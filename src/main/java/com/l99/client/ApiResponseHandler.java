/*
 * ApiClient calls it on the main thread, after dismissing any progress dialog.
 */
package com.l99.client;

/**
 * Receives the result of request api. status is -1 on an error, 0 when the server refused and 1 on
 * success.
 */
public interface ApiResponseHandler<T> {
	void onResult(int api, byte status, T response);
}
