/*
 * Turns Dashboard rows into AboutLineItem views. newView inflates item_dashboard_aboutline, whose
 * root must be an AboutLineItem, and caches its child views once. bindView then refills a recycled
 * item for each row.
 */
package com.l99.dovebox.business.userinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.activities.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;

public class AboutLineAdapter extends ArrayAdapter<Dashboard> {

	public AboutLineAdapter(Context context) {
		super(context);
	}
	@Override
	public View newView(Context context, Dashboard data, ViewGroup parent, int type) {
		AboutLineItem item = (AboutLineItem) LayoutInflater.from(context).inflate(R.layout.item_dashboard_aboutline, null);
		item.initResource();
		return item;
	}

	@Override
	public void bindView(View view, int position, Dashboard data) {
		// A null row leaves the recycled view showing whatever it held before.
		if (data == null) {
			return;
		}
		((AboutLineItem) view).bindData(data);
	}
}
