/*
 * Receives the new width and height, followed by the old ones.
 */
package com.l99.dovebox.base.interfaces;

public interface OnSizeChangedListener {
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
