/*
 * Shows a date slider built from the month-and-year layout, whose title shows the localized slider
 * title followed by the selected year and month name.
 */
package com.l99.dovebox.common.widget.dateslider;

import android.content.Context;

import com.l99.android.activities.R;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

	public MonthYearDateSlider(Context context, OnDateSetListener callBack, Calendar dateTime) {
		// Passes null for both min and max, so no bounds are supplied to DateSlider.
		this(context, callBack, dateTime, null, null);
	}

	public MonthYearDateSlider(Context context, OnDateSetListener callBack, Calendar dateTime, Calendar min, Calendar max) {
		super(context, R.layout.monthyeardateslider, callBack, dateTime, min, max);
	}

	@Override
	protected void setTitle() {
		Calendar current = getTime();
		// %tY gives the four-digit year and %tB the full month name; each conversion consumes its
		// own argument, so the same Calendar is passed twice.
		setTitle(getContext().getString(R.string.dateSliderTitle) + String.format(": %tY 年 %tB", current, current));
	}

}
