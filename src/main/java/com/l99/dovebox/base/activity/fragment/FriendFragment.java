/*
 * A single shared static counter that other screens read and write directly.
 */
package com.l99.dovebox.base.activity.fragment;

/** The count of new followings not yet seen; opening the following list (Follow) clears it. */
public class FriendFragment {
	public static int mFollowing_num;
}
