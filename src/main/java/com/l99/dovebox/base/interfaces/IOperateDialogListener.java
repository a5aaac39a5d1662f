/*
 * Six no-argument callbacks; the dialog calls the one matching the pressed button's position.
 */
package com.l99.dovebox.base.interfaces;

/**
 * Buttons of the operate dialog, one method per position.
 */
public interface IOperateDialogListener {
	void onTop();

	void onBottom();

	void onLeft();

	void onRight();

	void onLeftTop();

	void onRightTop();
}
