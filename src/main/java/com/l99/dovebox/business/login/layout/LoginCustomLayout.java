/*
 * Inflates layout_login into itself and forwards each size change to a single
 * OnSizeChangedListener after the framework's own handling.
 */
package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.l99.android.activities.R;
import com.l99.dovebox.base.interfaces.OnSizeChangedListener;

/**
 * Login's root view, holding the login screen (layout_login). Every change of its size, such as
 * the soft keyboard opening or closing, goes to the listener.
 */
public class LoginCustomLayout extends FrameLayout {
	private OnSizeChangedListener mListener;

	public LoginCustomLayout(Context context) {
		super(context);
		inflate(context, R.layout.layout_login, this);
	}

	public void setListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// setListener must be called before the first layout, as the listener is called here
		// without a null check.
		mListener.onSizeChanged(w, h, oldw, oldh);
	}
}
