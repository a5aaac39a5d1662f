/*
 * Turns a latitude and longitude, given as text, into the first place name from a blocking wwere
 * request. It holds the calling thread for the whole request, plus the pause when no name came.
 */
package com.l99.dovebox.business.chat.utils;

import android.os.SystemClock;

import com.l99.client.ApiParam;
import com.l99.wwere.data.Response;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.List;

/** Addresses of map points, from the places (wwere) server. */
public class LocationUtils {
	/**
	 * The name of the place at the point, asked on this thread; "" when none came, after a pause, since callers
	 * ask again at once.
	 */
	public static String getAddrByLatLng(String lat, String lng) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("lat", lat));
		params.add(new ApiParam<String>("lng", lng));
		Response response = WwereClient.requestNow(2, params);
		// Only the first place of the answer is used; a null answer or an empty list counts as
		// none.
		if (response != null && response.villages != null && !response.villages.isEmpty()) {
			return response.villages.get(0).name;
		}
		// The one-second pause keeps a caller that retries at once from flooding the server.
		SystemClock.sleep(1000);
		return "";
	}
}
