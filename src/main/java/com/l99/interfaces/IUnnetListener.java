/*
 * One callback with no arguments; implementers start the new login.
 */
package com.l99.interfaces;

/**
 * Told when the server no longer accepts the stored user, so the user must log in again.
 */
public interface IUnnetListener {
	void onReloadUser();
}
