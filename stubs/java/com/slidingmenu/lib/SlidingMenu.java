/* Stand-in for the SlidingMenu library (an outside widget no registry serves): a layout whose first child, the menu,
   lies behind its second, the content. Showing the menu slides the content aside, leaving a strip of it in view;
   a sideways swipe (while sliding is enabled) opens or closes the menu, a tap on the strip closes it. */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final int mStrip;
	private final int mSlop;
	private View mMenu;
	private View mContent;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrip = (int) (60 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenu = getChildAt(0);
		mContent = getChildAt(1);
		mMenu.setVisibility(INVISIBLE);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mMenu.setVisibility(VISIBLE);
		mContent.animate().translationX(getWidth() - mStrip);
	}

	public void showContent() {
		mMenuShowing = false;
		mContent.animate().translationX(0).withEndAction(() -> {
			if (!mMenuShowing)
				mMenu.setVisibility(INVISIBLE);
		});
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Takes over a sideways drag, and any touch on the content's strip while the menu shows. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mMenuShowing && ev.getX() >= mContent.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			return dx > mSlop && dx > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	/** On release a swipe right opens the menu; a swipe left, or a tap on the strip, closes it. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The content moves only on release. It does not follow the finger while dragging, as it
		// does in the SlidingMenu library.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSlidingEnabled) {
			float dx = ev.getX() - mDownX;
			if (dx > mSlop)
				showMenu();
			else if (mMenuShowing)
				showContent();
		}
		return true;
	}
}
