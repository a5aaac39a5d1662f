/* Stand-in for the Google Maps (v1) add-on's map controller: moves the centre and sets the zoom of its MapView. */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Moves at once; there are no tiles to animate. */
	public void animateTo(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		map.invalidate();
	}
}
