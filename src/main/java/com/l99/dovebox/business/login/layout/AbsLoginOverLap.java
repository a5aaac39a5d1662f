/*
 * A FrameLayout that inflates the subclass's layout into itself and opens Login from its
 * overlap_login button. It passes the extras the subclass builds in getLoginExtras and uses a
 * slide-up entry animation.
 */
package com.l99.dovebox.business.login.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.l99.android.activities.R;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.support.Start;

/**
 * A cover laid over a screen while no user is signed in: it takes every touch meant for the screen
 * beneath, and its sign-in button (overlap_login in the subclass's layout) opens Login.
 */
public abstract class AbsLoginOverLap extends FrameLayout implements View.OnClickListener {

	protected AbsLoginOverLap(Context context, int layout) {
		super(context);
		inflate(context, layout, this);
		// Being clickable makes the cover consume touches, so they never reach the views beneath
		// it.
		setClickable(true);
		findViewById(R.id.overlap_login).setOnClickListener(this);
	}

	/** The extras Login opens with. */
	protected abstract Bundle getLoginExtras();

	@Override
	public void onClick(View v) {
		// The cover must be built with an Activity context, since this cast throws otherwise.
		Start.start((Activity) getContext(), Login.class, getLoginExtras(),
				com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
	}
}
