/*
 * Checks MonthYearDateSlider, a dialog whose title shows the chosen year and month and whose plus
 * and minus buttons move the time by a month or a year, held between a min and a max. month()
 * builds each date on the 15th, a day every month has. The listener given to the constructor
 * receives the time when OK is clicked.
 */
package com.l99.dovebox.common.widget.dateslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.l99.android.activities.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonthYearDateSliderTest {
	private static Calendar month(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 15);
		return c;
	}

	private static void click(DateSlider slider, int id) {
		slider.findViewById(id).performClick();
	}

	@Test
	public void titleShowsTheYearAndTheMonth() {
		Calendar time = month(2013, Calendar.MARCH);
		DateSlider slider = new MonthYearDateSlider(RuntimeEnvironment.getApplication(), null, time);
		// %tB formats the month name in the default locale, so the expected title follows the same
		// locale as the slider.
		assertEquals("选择月份: 2013 年 " + String.format("%tB", time), shadowOf(slider).getTitle().toString());
	}

	@Test
	public void stepsStayBetweenMinAndMaxAndOkHandsOnTheMonth() {
		Calendar min = month(2012, Calendar.NOVEMBER);
		Calendar max = month(2013, Calendar.FEBRUARY);
		final Calendar[] picked = new Calendar[1];
		DateSlider slider = new MonthYearDateSlider(RuntimeEnvironment.getApplication(), new DateSlider.OnDateSetListener() {
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				picked[0] = selectedDate;
			}
		}, max, min, max);
		// The slider starts at February 2013, which is also the max, so month plus stays clamped
		// there.
		click(slider, R.id.dateslider_month_plus);
		assertEquals(max.getTimeInMillis(), slider.getTime().getTimeInMillis());
		click(slider, R.id.dateslider_month_minus);
		// Two month steps back from February 2013 reach December 2012.
		click(slider, R.id.dateslider_month_minus);
		assertEquals(2012, slider.getTime().get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, slider.getTime().get(Calendar.MONTH));
		// A year back from December 2012 would pass November 2012, so it clamps to min; a year
		// forward from there would pass February 2013, so it clamps to max.
		click(slider, R.id.dateslider_year_minus);
		assertEquals(min.getTimeInMillis(), slider.getTime().getTimeInMillis());
		click(slider, R.id.dateslider_year_plus);
		assertEquals(max.getTimeInMillis(), slider.getTime().getTimeInMillis());
		click(slider, R.id.dateslider_month_minus);
		// The slider has moved to January while max still reads February, so it steps its own
		// calendar, not the object passed in.
		assertEquals(Calendar.FEBRUARY, max.get(Calendar.MONTH));
		click(slider, R.id.dateslider_ok);
		// OK hands January 2013 to the listener.
		assertEquals(Calendar.JANUARY, picked[0].get(Calendar.MONTH));
		assertEquals(2013, picked[0].get(Calendar.YEAR));
	}
}
