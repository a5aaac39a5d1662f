/*
 * A check-in point held in public fields. Code that takes any IVillage reads it through getName,
 * which returns name unchanged.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import com.l99.dovebox.base.interfaces.IVillage;

import java.io.Serializable;

/**
 * The place a user last checked in at, and its point (decimal degrees).
 */
public class CheckLocal implements IVillage, Serializable {
	public String name;
	public double lat;
	public double lng;

	@Override
	public String getName() {
		return name;
	}
}
