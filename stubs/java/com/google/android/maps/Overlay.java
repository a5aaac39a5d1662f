/* Stand-in for the Google Maps (v1) add-on's overlay: drawn over the map, and sees its touches first. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True when the overlay used the touch, so the map leaves it alone. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
