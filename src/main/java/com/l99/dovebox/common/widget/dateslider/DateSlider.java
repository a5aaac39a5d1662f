/*
 * A month picker dialog that keeps one Calendar and changes it in place. Each +/- button moves it
 * by a year or a month, then update pulls it back inside [min, max] and redraws the year text, the
 * month text and the subclass's title. OK passes that same Calendar to the listener and then
 * dismisses the dialog. The constructor wires the five buttons to onClick and runs update once, so
 * a start time outside the limits is pulled in before the dialog shows.
 */
package com.l99.dovebox.common.widget.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.l99.android.activities.R;

import java.util.Calendar;

/**
 * A dialog for picking a month: - and + buttons step the year and the month, kept between min and
 * max (null: no limit); OK hands the time to the listener. The layout holds the buttons
 * (dateslider_year_minus/_plus, dateslider_month_minus/_plus, dateslider_ok) and the texts
 * dateslider_year and dateslider_month. Subclasses show the time in the title.
 */
public abstract class DateSlider extends Dialog implements View.OnClickListener {
	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final OnDateSetListener mListener;
	/**
	 * The only time that changes. getTime and the listener receive this very object, so any later
	 * step shows through to them.
	 */
	private final Calendar mTime;
	private final Calendar mMin;
	private final Calendar mMax;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		mListener = listener;
		// a copy: callers may pass the same Calendar as the start and a limit
		mTime = (Calendar) initialTime.clone();
		mMin = minTime;
		mMax = maxTime;
		setContentView(layoutId);
		for (int id : new int[] { R.id.dateslider_year_minus, R.id.dateslider_year_plus, R.id.dateslider_month_minus,
				R.id.dateslider_month_plus, R.id.dateslider_ok }) {
			findViewById(id).setOnClickListener(this);
		}
		// Runs before the dialog shows, so the texts and the title start filled and the start time
		// is already clamped.
		update();
	}

	public Calendar getTime() {
		return mTime;
	}

	/** Shows getTime() in the title; called whenever the time changes. */
	protected abstract void setTitle();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateslider_ok:
			// OK returns before update. Every earlier step already ran update, so mTime is within
			// the limits here.
			mListener.onDateSet(this, mTime);
			dismiss();
			return;
		case R.id.dateslider_year_minus:
			mTime.add(Calendar.YEAR, -1);
			break;
		case R.id.dateslider_year_plus:
			mTime.add(Calendar.YEAR, 1);
			break;
		case R.id.dateslider_month_minus:
			mTime.add(Calendar.MONTH, -1);
			break;
		case R.id.dateslider_month_plus:
			// Calendar.add keeps the day inside the new month: January 31 plus one month gives the
			// last day of February.
			mTime.add(Calendar.MONTH, 1);
			break;
		}
		update();
	}

	private void update() {
		// Min is checked before max, so if min were later than max the time would end at max.
		// Clamping copies the limit's whole instant, day and hour included.
		if (mMin != null && mTime.before(mMin))
			mTime.setTimeInMillis(mMin.getTimeInMillis());
		if (mMax != null && mTime.after(mMax))
			mTime.setTimeInMillis(mMax.getTimeInMillis());
		((TextView) findViewById(R.id.dateslider_year)).setText(String.format("%tY", mTime));
		((TextView) findViewById(R.id.dateslider_month)).setText(String.format("%tB", mTime));
		setTitle();
	}
}
