/*
 * Draws a fixed pin on the map and, through the abstract changePoint, hands a subclass the map
 * point under that pin whenever the map is touched. The subclass decides what each reported point
 * means.
 */
package com.l99.dovebox.business.chat.map.googlemap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A pin fixed at a point of the map view: on every touch of the map (which pans it) it reports the map point now
 * under the pin, with the touch's action, and leaves the touch to the map.
 */
public abstract class IMMapOverlay extends Overlay {
	private final int x;
	int y;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * x and y are pixels of the map view, used both for drawing and for the lookup on touch.
	 */
	public IMMapOverlay(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public abstract void changePoint(GeoPoint newPoint, int type);

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// A white disc of radius 10 under a red one of radius 7 leaves a 3-pixel white ring around
		// the red pin.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, 10, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, 7, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The map's current projection turns the pin's pixel into a map point; the action (down,
		// move, up) lets the subclass act, for instance, only once the finger lifts.
		changePoint(mapView.getProjection().fromPixels(x, y), e.getAction());
		// Returning false leaves the event to the map, so it still pans.
		return false;
	}
}
