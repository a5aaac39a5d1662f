/*
 * Carries one post as the server sends it and, through two static registries keyed by tag, passes
 * two events to the screens that registered: a progress click and an edited post. Both registries
 * are LinkedHashMaps, so listeners are called in the order their tags were first added. A tag
 * added again keeps its old place in that order but holds the new listener.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.base.interfaces.IProgressListener;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A post. dashboard_type says which content fields are used: 10 text (text_content, text_id), 20
 * one photo (photo_desc, photo_id, big_path), 21 a photo array (array_content, array_id, photos).
 * dashboard_content mirrors the one of those that is shown.
 */
public class Dashboard implements Serializable {
	public long dashboard_id;
	public int dashboard_type;
	public long dashboard_data;
	public String dashboard_title;
	public String dashboard_content;
	public String dashboard_image;
	public long dashboard_time;
	public User account;
	public User reply_account;
	public int permission_type;
	public long text_id;
	public String text_content;
	public long photo_id;
	public String photo_desc;
	public String big_path;
	public long array_id;
	public String array_content;
	public List<Photo> photos;
	public String dialog_content;
	public String dialog_image;
	public int notes_num;
	public long comment_id;
	public int targetType;
	/** Set by the client on the first post of each loaded page. */
	public boolean hide_head;

	public interface OnDashboardChangeListener {
		void onDashboardChange(Dashboard dashboard);
	}

	// Keyed by tag, so a screen that registers again replaces its older instance.
	private static final Map<String, IProgressListener> sProgressListeners = new LinkedHashMap<String, IProgressListener>();
	private static final Map<String, OnDashboardChangeListener> sChangeListeners = new LinkedHashMap<String, OnDashboardChangeListener>();

	public static void addProgress(IProgressListener listener, String tag) {
		sProgressListeners.put(tag, listener);
	}

	/**
	 * Calls each listener on the caller's thread while walking the live map. A callback that
	 * registers a new tag through addProgress during this loop changes the map's structure, and
	 * the iteration then throws ConcurrentModificationException.
	 */
	public static void onProgressClicked() {
		for (IProgressListener l : sProgressListeners.values()) {
			l.onProgressClicked();
		}
	}

	public static void addChange(OnDashboardChangeListener listener, String tag) {
		sChangeListeners.put(tag, listener);
	}

	/** Tells every change listener that this post was edited. */
	public static void onDashboardChange(Dashboard dashboard) {
		// The same iteration rule holds here: a callback must not add a new tag through addChange
		// while this loop runs.
		for (OnDashboardChangeListener l : sChangeListeners.values()) {
			l.onDashboardChange(dashboard);
		}
	}
}
