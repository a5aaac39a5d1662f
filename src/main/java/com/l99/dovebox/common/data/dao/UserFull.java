/*
 * Adds the viewer's follow state and the signed-in account's own details to the basic user, and
 * keeps three static listener registries. The my-info and re-login sets are copy-on-write, so each
 * broadcast calls its listeners on the caller's thread over a snapshot. Per-user listeners live in
 * a WeakHashMap guarded by the class lock. onUserChangeds collects the matching listeners while
 * holding that lock and calls them only after releasing it, so a callback runs without the lock
 * and can register again without disturbing the iteration.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.IReLogining;
import com.l99.dovebox.base.interfaces.IUserChanged;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A user with the viewer's relation to them. The static registries tell screens about changes:
 * the signed-in user's own info, a refused login, and changes to users a screen watches.
 */
public class UserFull extends User {
	/** 0 not followed, non-zero followed. */
	public int follow;
	/** 2 means the account still has details to fill in. */
	public int status;
	public String mobile_phone;
	/** MD5 hex of the password, for the requests' basic auth. */
	public String password;

	private static final Set<IMyChanged> sMyListeners = new CopyOnWriteArraySet<IMyChanged>();
	private static final Set<IReLogining> sLoginListeners = new CopyOnWriteArraySet<IReLogining>();
	/** Listener to the account ids it watches. Weak, so a finished screen is dropped. */
	private static final Map<IUserChanged, Set<Long>> sUserListeners = new WeakHashMap<IUserChanged, Set<Long>>();

	public static void addMyChangeListener(IMyChanged listener) {
		sMyListeners.add(listener);
	}

	public static void removeMyChangeListener(IMyChanged listener) {
		sMyListeners.remove(listener);
	}

	public static void onMyInfoChanged() {
		for (IMyChanged l : sMyListeners) {
			l.onMyChangeListener();
		}
	}

	public static void addLoginChangeListener(IReLogining listener) {
		sLoginListeners.add(listener);
	}

	public static void removeLoginChangeListener(IReLogining listener) {
		sLoginListeners.remove(listener);
	}

	public static void onReLogined() {
		for (IReLogining l : sLoginListeners) {
			l.onReLogined();
		}
	}

	/**
	 * One listener can watch many accounts: calling again with another user adds that id to its
	 * set, and an id that is already there is kept once.
	 */
	public static synchronized void addUserChangeListener(IUserChanged listener, User user) {
		Set<Long> ids = sUserListeners.get(listener);
		if (ids == null) {
			ids = new HashSet<Long>();
			sUserListeners.put(listener, ids);
		}
		// Only the account id is stored, not the user object. A null user throws here.
		ids.add(user.account_id);
	}

	/** Tells the listeners watching this user's account. */
	public static void onUserChangeds(UserFull user) {
		List<IUserChanged> hit = new ArrayList<IUserChanged>();
		synchronized (UserFull.class) {
			for (Map.Entry<IUserChanged, Set<Long>> e : sUserListeners.entrySet()) {
				if (e.getValue().contains(user.account_id)) {
					hit.add(e.getKey());
				}
			}
		}
		for (IUserChanged l : hit) {
			l.userInfoChanged(user);
		}
	}

	/**
	 * Drops every per-user watch at once and leaves the my-info and re-login sets as they are.
	 */
	public static synchronized void clearUserChangeListener() {
		sUserListeners.clear();
	}
}
