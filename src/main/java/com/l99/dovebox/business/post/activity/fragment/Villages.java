/*
 * Shows a list of villages together with a TabHost whose one tab runs MapVillages, loads that list
 * from the server once a valid position is known, and keeps the list selection in step with other
 * listeners. While resumed it takes fixes from every location provider. When the list is still
 * empty, onCreateView or onLocationChanged issues request 1 through WwereClient, and the handler's
 * onResult fills mVillages, refreshes the adapter and registers the host activity as a selection
 * listener. List taps toggle the adapter's selected row and tell each listener, while
 * onDataSelected lets the other side set the row; mAdapter is created in onCreateView, so that
 * must run before results or selections arrive.
 */
package com.l99.dovebox.business.post.activity.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseActMgrFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.PublishDetailInfo;
import com.l99.dovebox.business.post.adapter.VillageAdapter;
import com.l99.dovebox.business.post.map.absmap.MapVillages;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Response;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.List;

public class Villages extends BaseActMgrFragment<PublishDetailInfo,DoveboxApp,Response> implements IDataSelected<IVillage>,AdapterView.OnItemClickListener,LocationListener{

	public ListView mListView;
	private VillageAdapter mAdapter;
	private List<IVillage> mVillages = new ArrayList<IVillage>();
	private List<IDataSelected<IVillage>> mDataSelectedListeners = new ArrayList<IDataSelected<IVillage>>(2);
	/**
	 * Created eagerly when the class loads; the shown code never clears it, so getInstance hands
	 * back this one fragment.
	 */
	private static Villages s_instance = new Villages();
	private LocationManager mLocationManager;

	public static Villages getInstance() { 
		if (s_instance == null) {
			s_instance = new Villages();
		}
		return s_instance;
	}
	
	public PublishDetailInfo getPublish() {
		return mActivity; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The service is fetched again on every resume and registered with every provider the
		// system lists, with zero minimum time and distance, so fixes arrive as often as any
		// provider sends them.
		mLocationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
		List<String> ps = mLocationManager.getAllProviders();
		for (String p : ps) {
			mLocationManager.requestLocationUpdates(p,0,0,this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Updates are removed first so no fix reaches this fragment after it pauses; the service
		// is then fetched again for the provider scan.
		mLocationManager.removeUpdates(this);
		mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
	 	List<String> ps = mLocationManager.getAllProviders();
		for (String p : ps) {
			// closeGPS is called at most once per pause, and only when the GPS provider exists and
			// the secure settings report it enabled.
			if (LocationManager.GPS_PROVIDER.equals(p) && Settings.Secure.isLocationProviderEnabled(mActivity.getContentResolver(), p)) {
				closeGPS();
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View root = inflater.inflate(R.layout.layout_map_fragment_village, null);
		mListView = (ListView) root.findViewById(R.id.village_list);
		mListView.setDividerHeight(1);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setDivider(new ColorDrawable(0xFF000000));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.drawable.list_noitem_selector);
    	mAdapter = new VillageAdapter(mActivity, mVillages);
    	mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
    	// TabHost.setup with the LocalActivityManager must come before addTab, because the map
    	// tab's content is an Activity started from an Intent.
    	TabHost tabhost = (TabHost) root.findViewById(android.R.id.tabhost);
		tabhost.setup(this.getLocalActivityManager());
		Intent intent = new Intent(mActivity, MapVillages.class);
		TabHost.TabSpec tabSpec = tabhost.newTabSpec("map").setIndicator("map")
				.setContent(intent);
		tabhost.addTab(tabSpec);
		// A position saved earlier as JSON under this key is tried first; with no saved value Gson
		// returns null, no request is made here, and loading waits for onLocationChanged.
		String latlng = ConfigWrapper.get("l99.com.key_latlng", null);
		LatLng asLatLng = new Gson().fromJson(latlng, LatLng.class);
    	Log.i("l99",String.format("Google LocationManager.getLastKnownLocation(%s)", asLatLng));
		if ((null != asLatLng) && !asLatLng.isInvalid()) {
			// onResult fills mVillages only while it is empty, so a list is loaded once however
			// many views or fixes ask for it.
			if (mVillages.isEmpty()) {
				  WwereClient.requestSync(mActivity,1,mApiResultHandler,null);
		    }
		}
	
		return root;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		
		return new ApiResponseHandler<Response>(){

			@Override
			public void onResult(int api, byte status, Response response) {
				switch(api){
				      case 1:
				    	  // A null response leaves the list untouched, and a response that arrives
				    	  // after villages are already loaded is dropped.
				    	  if(null != response && mVillages.isEmpty()){
				    		  mVillages.addAll(response.villages);
				    		  mAdapter.notifyDataSetChanged();
				    		  showVillageOnMapView(mVillages);
				    	  }
				     
				}
			}
			
		};
	}


	private void showVillageOnMapView(List<IVillage> villages) {
		
		// Registers the host activity for tap notices, so it must implement
		// IDataSelected<IVillage> or the cast fails; each call appends it again.
		mDataSelectedListeners.add((IDataSelected<IVillage>) mActivity);
	}


	@Override
	public void onDataSelected(IVillage data) {
		// A null selection and a village not in the list both clear the row, since indexOf gives
		// -1 for a missing item.
		if (null == data) {
			mAdapter.setSelectedItem(-1);
			
		} else {
			mAdapter.setSelectedItem(mVillages.indexOf(data));
		}
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Tapping the selected row again deselects it: with row 2 selected, tapping 2 sets -1 and
		// sends null, while tapping 4 selects 4 and sends mVillages.get(4).
		int selected = mAdapter.getSelectedItem();
		if (selected != position) {
			mAdapter.setSelectedItem(position);
			for (IDataSelected<IVillage> s : mDataSelectedListeners) {
				s.onDataSelected(mVillages.get(position));
			}
		} else {
			mAdapter.setSelectedItem(-1);
			for (IDataSelected<IVillage> s : mDataSelectedListeners) {
				s.onDataSelected(null);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is copied onto a position parsed from the saved JSON; without a saved value
		// nothing happens, and a request is made only if the new position is valid and no villages
		// are loaded.
		if (null != location) {
			String latlng = ConfigWrapper.get("l99.com.key_latlng", null);
			LatLng asLatLng = new Gson().fromJson(latlng, LatLng.class);
			if (null != asLatLng) {
				asLatLng.set(location.getLatitude(), location.getLongitude());
				boolean isInvalid = asLatLng.isInvalid();
				if (!isInvalid) {
					if (mVillages.isEmpty()) {
						  WwereClient.requestSync(mActivity,1,mApiResultHandler,null);
				    }
				}
		    	Log.i("l99",String.format("Google LocationListener:onLocationChanged(%s)", asLatLng.toString()));
		    }
		}
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}



	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	// 关闭GPS功能

		public void closeGPS() {
			// Builds an explicit broadcast to the system settings widget provider with the
			// category and data shown, and sends it through a PendingIntent; a cancelled
			// PendingIntent is only logged.
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(mActivity, 0, gpsIntent, PendingIntent.FLAG_IMMUTABLE).send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
}
