/*
 * Google Maps version of the place viewer: from the CheckLocal in key_village it animates the
 * MapView to the place at zoom 17, shows the name in the bubble and finishes on back.
 */
package com.l99.dovebox.business.post.map.googlemap;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.l99.android.activities.R;
import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;

/** Shows a check-in place ("key_village", a CheckLocal) at the centre of the Google map, its name in the bubble. */
public class VillageLocation extends MapActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features have to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_nyx_map_google);
		CheckLocal village = (CheckLocal) getIntent().getSerializableExtra("key_village");
		MapView mapView = (MapView) findViewById(R.id.map_view);
		mapView.getController().setZoom(17);
		// GeoPoint takes microdegrees as ints, so a latitude of 39.9 becomes 39900000. The cast
		// truncates toward zero.
		mapView.getController().animateTo(new GeoPoint((int) (village.lat * 1E6), (int) (village.lng * 1E6)));
		((TextView) findViewById(R.id.map_bubbleText)).setText(village.name);
		findViewById(R.id.button_back_location).setOnClickListener(this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer, and no route is drawn here.
		return false;
	}

	@Override
	public void onClick(View view) {
		finish();
	}
}
