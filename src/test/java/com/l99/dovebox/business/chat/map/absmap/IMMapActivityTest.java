/*
 * Tests the AMap version of IMMapActivity, reaching the map through the SupportMapFragment in
 * R.id.mapview. In picking mode it reads the stored point from ConfigWrapper, geocodes it through
 * StandInServer, centres the camera there and returns the point as a LocationInfo on OK. In show
 * mode, location_mode 1, it shows the point passed in and hides OK.
 */
package com.l99.dovebox.business.chat.map.absmap;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.stub.StandInServer;
import com.l99.support.ConfigWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMMapActivityTest {
	private static AMap map(IMMapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	@Test
	public void geocodesTheStoredPointAndOkSendsIt() throws Exception {
		StandInServer.start();
		signIn(100001, 0, null, PW);
		// The point is stored as JSON with lat and lng as strings and must be put before the
		// activity is built.
		ConfigWrapper.put("l99.com.key_latlng", "{\"lat\":\"30.26\",\"lng\":\"120.15\"}");
		IMMapActivity a = Robolectric.buildActivity(IMMapActivity.class).setup().get();
		TextView bubble = (TextView) a.findViewById(R.id.map_bubbleText);
		// Geocoding completes later, so the test waits for the bubble text.
		waitFor(() -> "西湖".equals(bubble.getText().toString()));
		assertEquals(120.15, map(a).getCameraPosition().target.longitude, 1e-9);
		a.findViewById(R.id.ok).performClick();
		// OK finishes with RESULT_OK; the address comes back in the country-name field, alongside
		// the stored coordinates.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		LocationInfo info = (LocationInfo) shadowOf(a).getResultIntent().getSerializableExtra("chat_message_location");
		assertEquals("西湖", info.getCountryName());
		assertEquals(30.26, info.getLatitude(), 1e-9);
		assertEquals(120.15, info.getLongitude(), 1e-9);
	}

	@Test
	public void showModeShowsTheReceivedPointWithoutOk() {
		// With no server or sign-in, the address from the intent is shown at once and the camera
		// is centred on the passed point.
		Intent intent = new Intent().putExtra("location_mode", 1).putExtra("chat_message_location",
				new LocationInfo(39.9087, 116.3975, "天安门", "", ""));
		IMMapActivity a = Robolectric.buildActivity(IMMapActivity.class, intent).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.ok).getVisibility());
		assertEquals("天安门", ((TextView) a.findViewById(R.id.map_bubbleText)).getText().toString());
		assertEquals(39.9087, map(a).getCameraPosition().target.latitude, 1e-9);
	}
}
