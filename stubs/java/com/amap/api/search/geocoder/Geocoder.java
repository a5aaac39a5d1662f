/* Stand-in for the AMap (高德) search SDK's geocoder: reverse geocoding by the places (wwere) server's api 2. */
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.l99.client.ApiParam;
import com.l99.wwere.data.Response;
import com.l99.wwere.data.Village;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	public Geocoder(Context context) {
	}

	/**
	 * Asks on this thread. The one list holds an address per place named (admin area and sub-locality empty,
	 * the place's name as feature name); no list when no answer came. The POI, crossing and range
	 * arguments are not used.
	 */
	public List<List<Address>> getFromLocation(double lat, double lng, int maxResults, int poiNumber, int crossNumber,
			int range) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("lat", String.valueOf(lat)));
		params.add(new ApiParam<String>("lng", String.valueOf(lng)));
		Response response = WwereClient.requestNow(2, params);
		if (response == null || response.villages == null)
			return Collections.emptyList();
		List<Address> addresses = new ArrayList<Address>();
		for (Village village : response.villages.subList(0, Math.min(maxResults, response.villages.size()))) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("");
			address.setSubLocality("");
			address.setFeatureName(village.name);
			addresses.add(address);
		}
		return Collections.singletonList(addresses);
	}
}
