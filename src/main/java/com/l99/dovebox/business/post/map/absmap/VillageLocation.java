/*
 * Reads the CheckLocal passed as key_village and animates the AMap map fragment to its latitude
 * and longitude at zoom 16. It puts the name in the bubble, hides the ok button and finishes on
 * back.
 */
package com.l99.dovebox.business.post.map.absmap;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.l99.android.activities.R;
import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;

/** Shows a check-in place ("key_village", a CheckLocal) at the centre of the AMap map, its name in the bubble. */
public class VillageLocation extends FragmentActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nyx_map_abc);
		// The extra must be present, since village is used below without a null check.
		CheckLocal village = (CheckLocal) getIntent().getSerializableExtra("key_village");
		CameraPosition cp = CameraPosition.builder().target(new LatLng(village.lat, village.lng)).zoom(16).build();
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap().animateCamera(
				CameraUpdateFactory.newCameraPosition(cp));
		((TextView) findViewById(R.id.map_bubbleText)).setText(village.name);
		// Only viewing is offered here, so ok is hidden and only back gets the listener.
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Back is the only view with this listener, so any click finishes.
		finish();
	}
}
