/*
 * A single no-argument callback, so the listener gets no details of the tap.
 */
package com.l99.dovebox.base.interfaces;

/**
 * Registered with Dashboard.addProgress; told when the user taps the post progress view.
 */
public interface IProgressListener {
	void onProgressClicked();
}
