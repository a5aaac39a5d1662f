/*
 * Shows a location on a Google map and lets the user move the point through the overlay to look up
 * another place. onCreate centers the map on the intent's location. The overlay's changePoint and
 * the first device fix in onCurrentLocation set locPoint. mHandler then starts getAddressName on a
 * worker thread, which posts the address back to mHandler. mHandler does all view work on the main
 * thread and keeps lat, lng and address in step with locPoint, and the send button returns these
 * in a LocationInfo.
 */
package com.l99.dovebox.business.chat.map.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.l99.R;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.utils.LocationUtils;

import java.util.List;

public class IMMapActivity extends MapActivity implements IMLocationManager.LocationCallBack,
		View.OnClickListener {

	private MapView mapView;
	private IMMapOverlay mOverlay;
	private MapController mMapCtrl;
	private List<Overlay> mapOverlays;
	private IMLocationManager myLocation;
	private TextView desText;
	/**
	 * Point whose address is shown, in microdegrees; in mode 0 it is null until the first fix or
	 * overlay event.
	 */
	public GeoPoint locPoint;
	/**
	 * lat, lng and address start as the received location. They are replaced only by an address
	 * message that matches locPoint, and the send button returns them.
	 */
	private double lat;
	private double lng;
	private String address;
	private LocationInfo locationInfo;

	public final int MSG_VIEW_LONGPRESS = 10001;
	public final int MSG_VIEW_ADDRESSNAME = 10002;
	public final int MSG_GONE_ADDRESSNAME = 10003;
	/**
	 * Screen center in pixels, given to the overlay; a 480x800 display gives 240 and 400.
	 */
	private int point_X;// x固定值
	private int point_Y;// y
	private int statusBarHeight;
	private String lost_tips;
	private ClipboardManager cbmanager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.l99.android.activities.R.layout.layout_nyx_map_google);

		// Read in both modes, so the intent must carry chat_message_location even when picking.
		locationInfo = (LocationInfo) getIntent().getSerializableExtra(
				"chat_message_location");
		cbmanager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		lost_tips = getString(com.l99.android.activities.R.string.map_lost_tips);
		int mode = getIntent().getIntExtra("location_mode", 0);
		lat = locationInfo.getLatitude();
		lng = locationInfo.getLongitude();
		address = locationInfo.getCountryName();
		mapView = (MapView) findViewById(com.l99.android.activities.R.id.map_view);
		desText = (TextView) findViewById(com.l99.android.activities.R.id.map_bubbleText);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mMapCtrl = mapView.getController();

		// 中心点
		point_X = getWindowManager().getDefaultDisplay().getWidth() / 2;
		point_Y = getWindowManager().getDefaultDisplay().getHeight() / 2;

		mOverlay = new IMMapOverlay(point_X, point_Y) {

			@Override
			public void changePoint(GeoPoint newPoint, int type) {
				// Lifting the finger hides the bubble; any other event moves locPoint and asks for
				// its address.
				if (type == MotionEvent.ACTION_UP) {
					mHandler.sendEmptyMessage(MSG_GONE_ADDRESSNAME);
				} else {
					locPoint = newPoint;
					mHandler.sendEmptyMessage(MSG_VIEW_LONGPRESS);
				}
			}

		};
		// Degrees become microdegree ints, so 39.9 becomes 39900000.
		mMapCtrl.animateTo(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		desText.setText(locationInfo.getCountryName());
		mapView.invalidate();

		// Overlays already on the map are removed so that only mOverlay handles touches.
		mapOverlays = mapView.getOverlays();
		if (mapOverlays.size() > 0)
			mapOverlays.clear();
		mapOverlays.add(mOverlay);
		mMapCtrl.setZoom(17);

		// The manager reports fixes to onCurrentLocation and is released in onDestroy.
		IMLocationManager.init(getApplicationContext(), this);
		myLocation = IMLocationManager.getInstance();
		// Mode 0 picks and sends a place; any other mode shows a received place with a copy button
		// instead.
		if (mode == 0) {
			findViewById(com.l99.android.activities.R.id.button_send_location).setVisibility(View.VISIBLE);
			findViewById(com.l99.android.activities.R.id.button_send_location).setOnClickListener(this);
			findViewById(com.l99.android.activities.R.id.button_copy_locationinfo).setVisibility(View.GONE);
		} else {
			// The received point stands as chosen, so a fix of this device does not replace it.
			locPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			findViewById(com.l99.android.activities.R.id.button_send_location).setVisibility(View.GONE);
			findViewById(com.l99.android.activities.R.id.button_copy_locationinfo).setVisibility(
					View.VISIBLE);
			findViewById(com.l99.android.activities.R.id.button_copy_locationinfo)
					.setOnClickListener(this);
		}

		findViewById(com.l99.android.activities.R.id.button_back_location).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCurrentLocation(Location location) {
		// Only the first fix is used, and only if no point was set before it.
		if (locPoint == null) {
			locPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			new Thread(getAddressName).start();
		}
	}

	/**
	 * Runs on a worker thread and repeats the lookup until it gets a non-empty address or the
	 * screen finishes. arg1 and arg2 carry the point looked up.
	 */
	Runnable getAddressName = new Runnable() {
		public void run() {
			String address = "";
			// Later events assign a new GeoPoint to locPoint rather than changing this one, so
			// this thread keeps looking up the point it started with.
			GeoPoint point = locPoint;
			// 反复请求直到得到地址
			while (!isFinishing()) {
				address = LocationUtils
						.getAddrByLatLng(point.getLatitudeE6() * 1E-6 + "",
								point.getLongitudeE6() * 1E-6 + "");
				// An empty answer retries at once, with no pause between requests.
				if ("".equals(address))
					continue;
				Message msg = new Message();
				msg.what = MSG_VIEW_ADDRESSNAME;
				msg.obj = address;
				msg.arg1 = point.getLatitudeE6();
				msg.arg2 = point.getLongitudeE6();
				mHandler.sendMessage(msg);
				break;
			}

		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GONE_ADDRESSNAME:
				desText.setVisibility(View.GONE);
				desText.startAnimation(AnimationUtils.loadAnimation(
						IMMapActivity.this, R.anim.anim_map_popdown));
				break;
			case MSG_VIEW_LONGPRESS:
				if (locPoint != null) {
					// Each event starts another lookup thread while earlier ones may still be
					// running.
					new Thread(getAddressName).start();
					desText.setVisibility(View.VISIBLE);
					desText.startAnimation(AnimationUtils.loadAnimation(
							IMMapActivity.this, R.anim.anim_map_popup));
					// Placeholder text shown until the address arrives.
					desText.setText(lost_tips);
					mMapCtrl.animateTo(locPoint);
					mapView.invalidate();

				}
				break;
			case MSG_VIEW_ADDRESSNAME:
				// The address of a point the user has since left is dropped.
				if (msg.arg1 != locPoint.getLatitudeE6() || msg.arg2 != locPoint.getLongitudeE6())
					break;
				address = (String) msg.obj;
				lat = locPoint.getLatitudeE6() * 1E-6;
				lng = locPoint.getLongitudeE6() * 1E-6;
				desText.setText(address);
				desText.setVisibility(View.VISIBLE);
				desText.startAnimation(AnimationUtils.loadAnimation(
						IMMapActivity.this, R.anim.anim_map_popup));

				// Done once. The overlay's y moves up by half the status bar height, so 400 with a
				// 50 px bar becomes 375. A frame top of 0 changes nothing and leaves this check to
				// run again.
				if (statusBarHeight == 0) {
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					statusBarHeight = frame.top;
					point_Y -= statusBarHeight / 2;
					mOverlay.y = point_Y;
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates started through IMLocationManager.init.
		myLocation.destoryLocationManager();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.l99.android.activities.R.id.button_back_location:
			finish();
			break;

		// Returns the last resolved place; if none was resolved, this is still the received
		// location.
		case com.l99.android.activities.R.id.button_send_location:
			Intent data = new Intent();
			data.putExtra("chat_message_location", new LocationInfo(lat, lng,
					address, "", ""));
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case com.l99.android.activities.R.id.button_copy_locationinfo:
			// Copies the received place name, not any address looked up after moving the point.
			cbmanager.setText(locationInfo.getCountryName());
			Toast.makeText(this, com.l99.android.activities.R.string.text_address_copy_to_clipboard,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	public void changePoint(GeoPoint locPoint) {
	}

}
