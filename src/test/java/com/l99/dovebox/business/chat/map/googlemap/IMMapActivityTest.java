package com.l99.dovebox.business.chat.map.googlemap;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
	@Test
	public void dragPicksThePointUnderThePinAndSendReturnsIt() throws Exception {
		StandInServer.start();
		signIn(100001, 0, null, PW);
		Intent intent = new Intent().putExtra("chat_message_location", new LocationInfo(30.259, 120.149, "旧地址", "", ""));
		IMMapActivity a = Robolectric.buildActivity(IMMapActivity.class, intent).setup().get();
		MapView map = (MapView) a.findViewById(R.id.map_view);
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
}
