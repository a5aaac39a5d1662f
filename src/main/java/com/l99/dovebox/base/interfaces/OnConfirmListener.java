/*
 * A single no-argument callback for a confirm action.
 */
package com.l99.dovebox.base.interfaces;

public interface OnConfirmListener {
	void confirmListener();
}
