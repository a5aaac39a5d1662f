/*
 * showToolTipForView builds a rounded, coloured TextView bubble, remembers its anchor and adds it
 * as a child. onLayout then places the bubble after the normal RelativeLayout pass, centred under
 * the anchor and kept inside this layout's width. Positions come from the window coordinates of
 * both views, so the anchor need not be a child of this layout. Tapping the bubble removes it and
 * clears mTip, which stops onLayout from placing anything.
 */
package com.l99.dovebox.common.widget.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A layout laid over a screen that shows one tool tip at a time: a bubble with the text
 * below its anchor view, clear of a title bar above it, until the bubble is tapped.
 */
public class ToolTipRelativeLayout extends RelativeLayout {
	private TextView mTip;
	private View mAnchor;

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showToolTipForView(ToolTip toolTip, View view) {
		// Only one bubble at a time: an earlier one is removed before the new one is built.
		if (mTip != null)
			removeView(mTip);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(toolTip.mColor);
		// Radius and padding are in dp, turned into pixels by the density: 6 dp on a density-2
		// screen is 12 px.
		bubble.setCornerRadius(6 * density);
		int pad = (int) (8 * density);
		mTip = new TextView(getContext());
		mTip.setBackgroundDrawable(bubble);
		mTip.setPadding(pad, pad, pad, pad);
		mTip.setTextColor(Color.WHITE);
		mTip.setText(toolTip.mText);
		mTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(v);
				mTip = null;
			}
		});
		mAnchor = view;
		addView(mTip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mTip == null)
			return;
		int[] me = new int[2];
		int[] at = new int[2];
		getLocationInWindow(me);
		mAnchor.getLocationInWindow(at);
		int w = mTip.getMeasuredWidth();
		int h = mTip.getMeasuredHeight();
		// The bubble is centred over the anchor, then clamped into [0, width - w]. Example: an
		// anchor at x 400, 40 wide, in a 480-wide layout with a 200-wide bubble gives 400 + (40 -
		// 200) / 2 = 320, clamped to 280.
		int x = Math.max(0, Math.min(at[0] - me[0] + (mAnchor.getWidth() - w) / 2, getWidth() - w));
		// The top of the bubble is the bottom of the anchor.
		int y = at[1] - me[1] + mAnchor.getHeight();
		mTip.layout(x, y, x + w, y + h);
	}
}
