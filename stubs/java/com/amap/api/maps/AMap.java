/* Stand-in for the AMap (高德) map SDK's map controller: keeps the camera and tells the listener when it moves. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);
	private OnCameraChangeListener listener;

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.listener = listener;
	}

	/** Moves at once; there are no tiles to animate. */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		if (listener != null)
			listener.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}
}
