/*
 * Keeps at most one static instance, which registers with the system LocationManager for every
 * enabled provider except passive, at least one second and ten metres between updates. init
 * replaces any earlier instance after unregistering it. destoryLocationManager unregisters and
 * clears the static reference only if that reference still points at this instance. Each fix goes
 * straight to the callback given to init.
 */
package com.l99.dovebox.business.chat.map.googlemap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Hands the device's fixes (network and GPS, from Android's LocationManager) to one callback, on the main thread,
 * from init until destoryLocationManager.
 */
public class IMLocationManager implements LocationListener {
	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	private static IMLocationManager s_instance;
	private final LocationManager manager;
	private final LocationCallBack callBack;

	private IMLocationManager(Context context, LocationCallBack callBack) {
		this.callBack = callBack;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only providers enabled at this moment are asked; one turned on later sends nothing
			// until init runs again.
			for (String provider : manager.getProviders(true))
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
					manager.requestLocationUpdates(provider, 1000, 10, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// No location permission: no fixes come.
		}
	}

	/** Starts locating for this callback; a manager set up before is released. */
	public static void init(Context context, LocationCallBack callBack) {
		if (s_instance != null)
			s_instance.destoryLocationManager();
		s_instance = new IMLocationManager(context, callBack);
	}

	public static IMLocationManager getInstance() {
		return s_instance;
	}

	public void destoryLocationManager() {
		manager.removeUpdates(this);
		// An older instance released after a newer init leaves the newer one in place.
		if (s_instance == this)
			s_instance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		callBack.onCurrentLocation(location);
	}
}
