/*
 * A chained holder: each with-method sets one field and returns the same object, so calls can
 * follow each other.
 */
package com.l99.dovebox.common.widget.supertooltips;

/** What ToolTipRelativeLayout shows: the text and the colour of its bubble. */
public class ToolTip {
	CharSequence mText;
	int mColor;

	public ToolTip withText(CharSequence text) {
		mText = text;
		return this;
	}

	public ToolTip withColor(int color) {
		mColor = color;
		return this;
	}
}
