/*
 * Every call goes to the app's single DoveOpenHelper, and table picks the group or single
 * recent-chat table, so one code path serves both. saveMessage reads the stored chat, appends the
 * message, counts it as unread when asked, writes it back, and then raises the app-wide unread
 * total.
 */
package com.l99.dovebox.business.chat.utils;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;

import java.util.List;

/**
 * The recent chats (the chat partner or group with its history and unread count) and the orgs, kept in the local
 * database.
 */
public class RecentHelper {
	private static DoveOpenHelper db() {
		return DoveOpenHelper.getInstance(DoveboxApp.getInstance());
	}

	private static String table(boolean isMuc) {
		return isMuc ? DoveOpenHelper.RECENT_MUC : DoveOpenHelper.RECENT;
	}

	public static NYXUser findRecent(long accountId, boolean isMuc) {
		// Looked up by account_id in the table for the chat's kind.
		return db().rawUserByAccountId(accountId, table(isMuc));
	}

	/** msgType: 1 a single chat, 2 a group chat. */
	public static void saveRecent(NYXUser user, int msgType) {
		db().insertUser(user, table(msgType == 2));
	}

	/** Adds a message to the chat's stored history (the chat is stored when it is new); unread raises the counts. */
	public static synchronized void saveMessage(NYXUser chat, ChatMessage message, boolean isMuc, boolean unread) {
		// The method is synchronized on the class, so two messages arriving together cannot both
		// read the old record and lose an append or a count.
		NYXUser recent = findRecent(chat.account_id, isMuc);
		if (recent == null) {
			// The given chat becomes the record; its chatMessages list must already exist.
			recent = chat;
		}
		recent.chatMessages.add(message);
		if (unread) {
			recent.un_read_count++;
		}
		// A room maps to msgType 2 and so to RECENT_MUC; a single chat maps to 1.
		saveRecent(recent, isMuc ? 2 : 1);
		if (unread) {
			// Raises the total by one after the chat's own count, then updates the badge on the
			// main thread.
			ChatUtils.unreadChanged(db().addUnread(1));
		}
	}

	public static NYXUser findOrg(long longNo) {
		// Orgs are found by long_no, not by account_id.
		return db().rawUser(DoveOpenHelper.ORGS, "long_no", longNo);
	}

	/** Marks the org's history as requested. */
	public static void updateOrg(NYXUser org) {
		if (org != null) {
			org.isRead = true;
			db().insertUser(org, DoveOpenHelper.ORGS);
		}
	}

	public static void saveOrgs(List<NYXUser> orgs) {
		db().saveUsers(orgs, DoveOpenHelper.ORGS);
	}
}
