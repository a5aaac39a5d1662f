/*
 * Keeps the signed-in user's follower, following and friend counts as a Gson-serialised NumberInfo
 * in ConfigWrapper, alongside a static registry of listeners keyed by tag. onNumberChanged reads
 * the stored JSON, steps one count, writes it back and commits, then calls every registered
 * listener in the order they were first added.
 */
package com.l99.dovebox.business.friends.dao;

import com.google.gson.Gson;
import com.l99.support.ConfigWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user's relation counts, cached as JSON under "key_number".
 */
public class NumberInfo {
	public static final String KEY = "key_number";

	public int follower_num;
	public int following_num;
	public int friend_num;

	public interface OnNumberChangedListener {
		/** type: 0 counts differ from the server and need reloading, 1 following, 2 friends. */
		void onNumberChanged(int type, boolean add);
	}

	/**
	 * LinkedHashMap keeps registration order, and putting an existing tag replaces that listener
	 * but keeps its place, so each tag holds at most one listener.
	 */
	private static final Map<String, OnNumberChangedListener> sListeners = new LinkedHashMap<String, OnNumberChangedListener>();

	public static void addListener(OnNumberChangedListener listener, String tag) {
		sListeners.put(tag, listener);
	}

	/**
	 * Moves the cached following (type 1) or friend (type 2) count one up or down, then tells the
	 * listeners. Type 0 only tells them.
	 */
	public static void onNumberChanged(int type, boolean add) {
		Gson gson = new Gson();
		// If the parse yields null because nothing is stored, no count is written but the
		// listeners are still told.
		NumberInfo info = gson.fromJson(ConfigWrapper.get(KEY, null), NumberInfo.class);
		if (info != null && type != 0) {
			int step = add ? 1 : -1;
			if (type == 1) {
				info.following_num += step;
			} else {
				info.friend_num += step;
			}
			ConfigWrapper.put(KEY, gson.toJson(info));
			ConfigWrapper.commit();
		}
		for (OnNumberChangedListener l : sListeners.values()) {
			l.onNumberChanged(type, add);
		}
	}
}
