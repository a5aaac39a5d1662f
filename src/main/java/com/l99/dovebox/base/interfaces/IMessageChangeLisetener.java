/*
 * One method, so a badge update arrives as a single call with both values.
 */
package com.l99.dovebox.base.interfaces;

/**
 * The unread message badge: flag true shows num, false clears it.
 */
public interface IMessageChangeLisetener {
	void onMessageChanged(boolean flag, int num);
}
