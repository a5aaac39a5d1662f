/*
 * A serializable point that cannot be changed after it is built: the constructor sets every field,
 * and only latitude, longitude and countryName can be read back.
 */
package com.l99.dovebox.business.chat.beans;

import java.io.Serializable;

/**
 * A point sent in a chat message. countryName holds the whole address text shown for it.
 */
public class LocationInfo implements Serializable {
	private double latitude;
	private double longitude;
	private String countryName;
	private String locality;
	private String featureName;

	/**
	 * Values are stored as given, with no range check on the coordinates.
	 */
	public LocationInfo(double latitude, double longitude, String countryName, String locality, String featureName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.countryName = countryName;
		this.locality = locality;
		this.featureName = featureName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountryName() {
		return countryName;
	}
}
