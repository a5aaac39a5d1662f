/*
 * Carries no data, so a listener reads the changed info itself.
 */
package com.l99.dovebox.base.interfaces;

/**
 * Told when the signed-in user's stored info has changed.
 */
public interface IMyChanged {
	void onMyChangeListener();
}
