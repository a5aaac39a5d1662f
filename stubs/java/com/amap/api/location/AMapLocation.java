/* Stand-in for the AMap (高德) location SDK's fix: an Android Location. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
