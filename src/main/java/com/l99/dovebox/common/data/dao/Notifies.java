/*
 * A single shared hub: each broadcast method passes its values to every registered listener,
 * synchronously on the caller's thread. The copy-on-write sets let listeners be added or removed
 * from any thread, even inside a callback, without disturbing a broadcast that is running, because
 * each broadcast walks a snapshot. Adding the same listener twice stores it once. ClearNotify
 * chains all four broadcasts with zero counts.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.interfaces.IMessageChangeLisetener;
import com.l99.dovebox.base.interfaces.INotifyListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands new notification counts and message badge changes to the screens that show them. Counts
 * may arrive on any thread.
 */
public class Notifies {
	/**
	 * Built eagerly, so getInstance needs no lock and every caller shares the same two listener
	 * sets.
	 */
	private static final Notifies sInstance = new Notifies();

	private final Set<INotifyListener> mNotifyListeners = new CopyOnWriteArraySet<INotifyListener>();
	private final Set<IMessageChangeLisetener> mMessageListeners = new CopyOnWriteArraySet<IMessageChangeLisetener>();

	public static Notifies getInstance() {
		return sInstance;
	}

	public void addNotifyListener(INotifyListener listener) {
		mNotifyListeners.add(listener);
	}

	public void addMessageListener(IMessageChangeLisetener listener) {
		mMessageListeners.add(listener);
	}

	public void removeNotifyListener(INotifyListener listener) {
		mNotifyListeners.remove(listener);
	}

	public void removeMessageListener(IMessageChangeLisetener listener) {
		mMessageListeners.remove(listener);
	}

	public void onNotify(boolean cover, int following_num, int notify_num, int friendreq_num) {
		for (INotifyListener l : mNotifyListeners) {
			l.onNotify(cover, following_num, notify_num, friendreq_num);
		}
	}

	public void onNotifyChat(boolean cover, int chat) {
		for (INotifyListener l : mNotifyListeners) {
			l.onNotifyChat(cover, chat);
		}
	}

	public void onNotifyTime(boolean cover, int time_new) {
		for (INotifyListener l : mNotifyListeners) {
			l.onNotifyTime(cover, time_new);
		}
	}

	public void MessageChanged(boolean flag, int num) {
		for (IMessageChangeLisetener l : mMessageListeners) {
			l.onMessageChanged(flag, num);
		}
	}

	/** Sets every count to zero, as after signing out. */
	public void ClearNotify() {
		onNotify(true, 0, 0, 0);
		onNotifyChat(true, 0);
		onNotifyTime(true, 0);
		MessageChanged(false, 0);
	}
}
