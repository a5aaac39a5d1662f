/*
 * Holds app-wide static settings. The map type is probed once and then cached.
 */
package com.l99.base;

import android.app.Application;

public class BaseApplication extends Application {
	public enum MapType {
		MAP_GOOGLE, MAP_ABC
	}

	/**
	 * Distribution of this build: 0 is the release build, 1 and 2 are test builds. This one runs against the
	 * stand-in servers: a test build, which stores a default location at start.
	 */
	protected static int s_distribute = 1;

	private static MapType s_mapType;

	/**
	 * Google maps when the device has the Google Maps library, the ABC map otherwise.
	 */
	public static MapType getMapType() {
		// The probe runs only on the first call; later calls return the cached choice.
		if (s_mapType == null) {
			try {
				// Only checks that the class can be loaded; a ClassNotFoundException selects
				// MAP_ABC.
				Class.forName("com.google.android.maps.MapActivity");
				s_mapType = MapType.MAP_GOOGLE;
			} catch (ClassNotFoundException e) {
				s_mapType = MapType.MAP_ABC;
			}
		}
		return s_mapType;
	}
}
