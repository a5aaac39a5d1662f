/*
 * Shows a place on an AMap map and either displays a location received in chat or finds the
 * device's place and returns it to the caller. In picking mode the point comes from a cached fix
 * or a fresh location update. getAddress then geocodes mLat and mLng on a worker thread, and
 * mHandler puts the address in the bubble and moves the camera on the main thread. The send button
 * returns mLat, mLng and mAddress in a LocationInfo, and it acts only once mAddress is set.
 */
package com.l99.dovebox.business.chat.map.absmap;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.geocoder.Geocoder;
import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;

import java.util.List;

public class IMMapActivity extends FragmentActivity implements View.OnClickListener,
		AMap.OnCameraChangeListener, AMapLocationListener {
	private TextView mShow;// 操作界面字符串
	private double mLat;// 纬度
	private double mLng;// 经度
	private String mAddress;
	private TextView mOkButton;
	private TextView mBackButton;
	/**
	 * Marks messages from getAddress; mHandler ignores any other what value.
	 */
	private static int GEOCODER_RESULT = 10001;
	private LocationManagerProxy locationManager;
	/**
	 * Created only in picking mode. getAddress is started only from that mode's paths, so it never
	 * runs with this unset.
	 */
	private Geocoder mCoder;

	/**
	 * 1 shows a location received in chat; any other value lets the user send the current place
	 * back.
	 */
	private int mode;

	/**
	 * Runs on a worker thread; mHandler shows the result on the main thread. The message is sent
	 * even when no address came back; mAddress then keeps its last value, which may be null.
	 */
	Runnable getAddress = new Runnable() {
		public void run() {
			try {
				List<List<Address>> geocodeResults = mCoder.getFromLocation(mLat, mLng, 3, 3, 3, 500);
				if (geocodeResults != null && !geocodeResults.isEmpty()) {
					List<Address> addresses = geocodeResults.get(0);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// Only the first candidate of the first result list is used. The name
						// joins admin area, sub-locality and feature name with no separator.
						mAddress = address.getAdminArea() + address.getSubLocality() + address.getFeatureName();
					}

					Message msg = new Message();
					msg.what = GEOCODER_RESULT;
					msg.obj = mAddress;

					// Posting through mHandler moves the result to the main thread, where views
					// may be touched.
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null address leaves the bubble text and the camera unchanged.
			if (msg.what == GEOCODER_RESULT && msg.obj != null) {
				mShow.setText(msg.obj.toString());
				LatLng myLatLng = new LatLng(mLat, mLng);
				CameraPosition cp = CameraPosition.builder().target(myLatLng).zoom(16).build();
				AMap aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		}
	};
	private boolean first = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nyx_map_abc);

		AMap aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// A missing extra counts as mode 0, so picking is the default.
		mode = getIntent().getIntExtra("location_mode", 0);
		LocationInfo locationInfo = (LocationInfo) getIntent().getSerializableExtra("chat_message_location");

		// This branch reads locationInfo unconditionally, so the intent must carry
		// chat_message_location in mode 1.
		if(mode == 1){
			mAddress = locationInfo.getCountryName();
			LatLng myLatLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
			CameraPosition cp = CameraPosition.builder().target(myLatLng).zoom(16).build();
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			mShow = (TextView) findViewById(R.id.map_bubbleText);
			mShow.setText(mAddress);
			mBackButton = (TextView) findViewById(R.id.back);
			mBackButton.setOnClickListener(this);
			// With the send button hidden, back is the only way out of this screen.
			findViewById(R.id.ok).setVisibility(View.GONE);
		}else{
			aMap.setOnCameraChangeListener(this);
			mCoder = new Geocoder(this);
			mOkButton = (TextView) findViewById(R.id.ok);
			mBackButton = (TextView) findViewById(R.id.back);
			mOkButton.setOnClickListener(this);
			mBackButton.setOnClickListener(this);
			mShow = (TextView) findViewById(R.id.map_bubbleText);

			// 从缓存获取位置
			String key_latlng = ConfigWrapper.get("l99.com.key_latlng", null);
			com.l99.map.LatLng latlnt = new Gson().fromJson(key_latlng, com.l99.map.LatLng.class);
			if (latlnt != null && !latlnt.isInvalid()) {
				mLat = Double.valueOf(latlnt.getLat());// 纬度
				mLng = Double.valueOf(latlnt.getLng());// 经度
				new Thread(getAddress).start();
				return;

			} else {
				// 无位置信息时请求定位
				if (ConnectivitySupport.getConnectivityState(this) != ConnectivitySupport.NetState.NET_NOT_CONNECT) {
					Log.e("abcLocationService", Thread.currentThread().getName());
					locationManager = LocationManagerProxy.getInstance(this);
					// Asks the lbs provider for updates every 1000 ms or 10 m.
					// onLocationChanged(AMapLocation) stops them after the first valid fix.
					locationManager.requestLocationUpdates("lbs", 1000, 10, this);
				}
			}

		}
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
	protected void onDestroy() {
		// Non-null only while updates are still running, for example when the screen closes before
		// any fix.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every close, including those from onClick and back.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			// Until geocoding has produced an address, a tap on send is ignored and the screen
			// stays open.
			if(mAddress != null){
				Intent data = new Intent();
				data.putExtra("chat_message_location", new LocationInfo(mLat, mLng, mAddress, "", ""));
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		// The back button has no case of its own and closes here without a result.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("MAP", "update3");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("MAP", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("MAP", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("MAP", "onStatusChanged");
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.i("MAP", "onLocationChanged");
		if (location != null) {
			// The fix is saved in the same string form the cached path in onCreate reads. Reading
			// it back gives values parsed and checked by isInvalid exactly as on that path.
			com.l99.map.LatLng latLng = new com.l99.map.LatLng(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			String point = new Gson().toJson(latLng);
			ConfigWrapper.put("l99.com.key_latlng", point);
			ConfigWrapper.commit();

			String key_latlng = ConfigWrapper.get("l99.com.key_latlng", null);
			com.l99.map.LatLng latlnt = new Gson().fromJson(key_latlng, com.l99.map.LatLng.class);
			if (latlnt != null && !latlnt.isInvalid()) {

				mLat = Double.valueOf(latlnt.getLat());// 纬度
				mLng = Double.valueOf(latlnt.getLng());// 经度

				new Thread(getAddress).start();

				// 定位成功后停止定位
				if (locationManager != null) {
					locationManager.removeUpdates(this);
					locationManager.destory();
				}
				// Clearing the field keeps onDestroy from removing updates a second time.
				locationManager = null;

			}

		}

	}
}
