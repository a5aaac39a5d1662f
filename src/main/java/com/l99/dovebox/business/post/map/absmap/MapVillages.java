/*
 * Reads the stored location from ConfigWrapper, centres the map fragment on it at zoom 15, then
 * calls WwereClient api 1. The result handler joins the returned village names into the text view
 * over the map. With no valid stored location, the map keeps its default view and no request is
 * sent.
 */
package com.l99.dovebox.business.post.map.absmap;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Response;
import com.l99.wwere.data.Village;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tab of the place picker: the AMap map centred on the stored location, the names of the
 * places near it (WwereClient api 1, as the list tab asks) shown over the map.
 */
public class MapVillages extends BaseFragmentActivity<DoveboxApp, Response> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map_villages);
		// The stored JSON is a com.l99.map.LatLng holding latitude and longitude as strings. The
		// AMap LatLng used below is a different class.
		com.l99.map.LatLng at = new Gson().fromJson(ConfigWrapper.get("l99.com.key_latlng", null), com.l99.map.LatLng.class);
		if (at == null || at.isInvalid())
			return;
		// The string coordinates are parsed to doubles for AMap's LatLng.
		LatLng centre = new LatLng(Double.parseDouble(at.getLat()), Double.parseDouble(at.getLng()));
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_villages_map)).getMap()
				.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(centre).zoom(15).build()));
		// Sent only after the camera move, and only when a valid location was found. No parameters
		// are passed.
		WwereClient.requestSync(this, 1, mApiResultHandler, null);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// A failed call, or an answer without villages, leaves the names text unchanged.
				if (status != 1 || response.villages == null)
					return;
				List<String> names = new ArrayList<String>();
				// Names are collected in response order, so villages A and B show as "A · B".
				for (Village village : response.villages)
					names.add(village.name);
				((TextView) findViewById(R.id.map_villages_names)).setText(TextUtils.join(" · ", names));
			}
		};
	}
}
