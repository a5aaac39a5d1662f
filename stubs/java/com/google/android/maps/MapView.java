/*
 * Stand-in for the Google Maps (v1) add-on's map view: a plain coloured view with no tiles that keeps its centre and
 * zoom, pans when dragged (before the overlays see the touch) and draws its overlays. A pixel spans 360 / (256 * 2^zoom)
 * degrees both ways, as on a Mercator map near the equator.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(39908700, 116397500);
	int zoom = 10;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	/** No zoom buttons are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Latitude here uses the same per-pixel scale as longitude, unlike the Mercator projection of
	 * Google Maps, where a pixel spans fewer degrees of latitude away from the equator.
	 */
	private double e6PerPixel() {
		return 360e6 / (256L << zoom);
	}

	public Projection getProjection() {
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint((int) (center.getLatitudeE6() + (getHeight() / 2 - y) * e6PerPixel()),
						(int) (center.getLongitudeE6() + (x - getWidth() / 2) * e6PerPixel()));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	/**
	 * Only a one-finger drag pans. There is no fling or double-tap zoom, as the Google Maps
	 * MapView has.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			center = getProjection().fromPixels((int) (getWidth() / 2 + lastX - e.getX()), (int) (getHeight() / 2 + lastY - e.getY()));
			invalidate();
		}
		lastX = e.getX();
		lastY = e.getY();
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(e, this))
				return true;
		return super.onTouchEvent(e);
	}
}
