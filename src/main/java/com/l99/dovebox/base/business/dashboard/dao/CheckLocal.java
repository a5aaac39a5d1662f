package com.l99.dovebox.base.business.dashboard.dao;

import com.l99.dovebox.base.interfaces.IVillage;

import java.io.Serializable;

/**
 * The place a user last checked in at.
 */
public class CheckLocal implements IVillage, Serializable {
	public String name;

	@Override
	public String getName() {
		return name;
	}
}
