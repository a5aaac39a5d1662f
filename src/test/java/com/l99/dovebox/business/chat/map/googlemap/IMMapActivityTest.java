/*
 * Tests the Google Maps version of IMMapActivity, opened through open with a LocationInfo at
 * 30.259, 120.149 and a mode, 0 to pick and 1 to show. Dragging the map changes the point under
 * the pin and fetches that point's address from StandInServer, and send returns it. An address
 * that arrives after locPoint has moved on is discarded, and a location fix leaves a received
 * point in place.
 */
package com.l99.dovebox.business.chat.map.googlemap;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMMapActivityTest {
	private static IMMapActivity open(String address, int mode) {
		Intent intent = new Intent().putExtra("location_mode", mode)
				.putExtra("chat_message_location", new LocationInfo(30.259, 120.149, address, "", ""));
		return Robolectric.buildActivity(IMMapActivity.class, intent).setup().get();
	}

	@Test
	public void dragPicksThePointUnderThePinAndSendReturnsIt() throws Exception {
		StandInServer.start();
		signIn(100001, 0, null, PW);
		IMMapActivity a = open("旧地址", 0);
		MapView map = (MapView) a.findViewById(R.id.map_view);
		// Down at y 100, move and up at y 300: a drag 200 px downward.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
		TextView bubble = (TextView) a.findViewById(R.id.map_bubbleText);
		waitFor(() -> bubble.getVisibility() == View.VISIBLE && "西湖".equals(bubble.getText().toString()));

		a.findViewById(R.id.button_send_location).performClick();
		LocationInfo info = (LocationInfo) shadowOf(a).getResultIntent().getSerializableExtra("chat_message_location");
		assertEquals("西湖", info.getCountryName());
		// dragged 200 px down at zoom 17: the point under the pin is 200 px further north
		assertEquals(30.259 + 200 * 360.0 / (256 << 17), info.getLatitude(), 2e-4);
		assertEquals(120.149, info.getLongitude(), 2e-4);
	}

	@Test
	public void anAddressForAPointLeftBehindIsDropped() throws Exception {
		StandInServer.start();
		signIn(100001, 0, null, PW);
		IMMapActivity a = open("旧地址", 0);
		// Micro-degrees: 30259000 is 30.259; the lookup is started for this point, then locPoint
		// moves before idling delivers its result, so the result no longer matches and the
		// intent's address stays.
		a.locPoint = new GeoPoint(30259000, 120149000);
		a.getAddressName.run();
		// moved on before the address of the first point is shown
		a.locPoint = new GeoPoint(30263000, 120152000);
		shadowOf(getMainLooper()).idle();
		a.findViewById(R.id.button_send_location).performClick();
		assertEquals("旧地址", ((LocationInfo) shadowOf(a).getResultIntent().getSerializableExtra("chat_message_location")).getCountryName());
	}

	@Test
	public void aFixDoesNotMoveAReceivedPoint() {
		IMMapActivity a = open("西湖", 1);
		Location fix = new Location("gps");
		fix.setLatitude(39.9087);
		// In show mode a fix at 39.9087 leaves locPoint at the received 30259000.
		a.onCurrentLocation(fix);
		assertEquals(30259000, a.locPoint.getLatitudeE6());
	}
}
