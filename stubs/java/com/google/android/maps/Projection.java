/* Stand-in for the Google Maps (v1) add-on's projection between the map view's pixels and points. */
package com.google.android.maps;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
