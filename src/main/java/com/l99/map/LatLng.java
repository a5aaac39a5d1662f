/*
 * Holds a coordinate pair as strings, so each value keeps the exact text it was given. The double
 * setter turns numbers into that text, and isInvalid parses the text back to test it.
 */
package com.l99.map;

/** A position as decimal degree strings; stored as JSON by Gson. */
public class LatLng {
	private String lat;
	private String lng;

	public LatLng() {
	}

	public LatLng(String lat, String lng) {
		set(lat, lng);
	}

	public void set(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public void set(double lat, double lng) {
		set(String.valueOf(lat), String.valueOf(lng));
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/** True when either value is missing, not a number or out of range, or for 0,0 (no fix). */
	public boolean isInvalid() {
		try {
			double la = Double.parseDouble(lat);
			double lo = Double.parseDouble(lng);
			return Math.abs(la) > 90 || Math.abs(lo) > 180 || (la == 0 && lo == 0);
		} catch (RuntimeException e) {
			return true;
		}
	}

	@Override
	public String toString() {
		// An unset position prints as "null,null".
		return lat + "," + lng;
	}
}
