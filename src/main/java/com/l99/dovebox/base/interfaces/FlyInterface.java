/*
 * A single callback that hands a Dashboard to onOpeData.
 */
package com.l99.dovebox.base.interfaces;

import com.l99.dovebox.common.data.dao.Dashboard;

public interface FlyInterface {
	void onOpeData(Dashboard dashboard);
}
