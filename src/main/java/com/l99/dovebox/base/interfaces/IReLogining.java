/*
 * A no-argument callback that carries no user or error detail.
 */
package com.l99.dovebox.base.interfaces;

/**
 * Told when the server refused the signed-in user's password, so the user must log in again.
 */
public interface IReLogining {
	void onReLogined();
}
