/*
 * One SQLite file with four user tables of the same shape and a one-row table for the unread
 * total. Each user row stores a whole NYXUser as Gson JSON, keyed by account_id, with long_no
 * indexed for lookups. Writes replace rows by account_id, and reads rebuild the objects from the
 * JSON. getInstance hands out one helper per application context, so every caller shares it.
 */
package com.l99.dovebox.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's local data: the friend list, the recent single and group chats (each user row keeps its
 * NYXUser, chat history included, as JSON beside its account_id and long_no), the orgs, and the total count of
 * unread chat messages.
 */
public class DoveOpenHelper extends SQLiteOpenHelper {
	public static final String FRIEND_LIST = "dovebox_friendlist";
	public static final String RECENT = "dovebox_recent";
	public static final String RECENT_MUC = "dovebox_recent_muc";
	public static final String ORGS = "dovebox_orgs";
	private static final String[] USER_TABLES = { FRIEND_LIST, RECENT, RECENT_MUC, ORGS };
	private static DoveOpenHelper sInstance;

	private final Context mContext;

	public DoveOpenHelper(Context context) {
		// Schema version 1, and onUpgrade is empty. Any schema change needs a higher version and
		// upgrade steps; otherwise existing installs keep the old tables.
		super(context, "dovebox.db", null, 1);
		mContext = context;
	}

	/** The helper of the context's application. */
	public static synchronized DoveOpenHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt only when the application context differs. Keeping the application
		// context rather than the caller's avoids holding an Activity.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new DoveOpenHelper(app);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : USER_TABLES) {
			// Declaring account_id INTEGER PRIMARY KEY makes it the rowid, and that key is what
			// CONFLICT_REPLACE in insertUser matches on.
			db.execSQL("CREATE TABLE " + table + " (account_id INTEGER PRIMARY KEY, long_no INTEGER, user TEXT)");
			db.execSQL("CREATE INDEX " + table + "_long_no ON " + table + " (long_no)");
		}
		db.execSQL("CREATE TABLE dovebox_unread (total INTEGER)");
		// Seeds the single row that addUnread updates and reads. Without it the UPDATE changes
		// nothing, and longForQuery finds no row and throws.
		db.execSQL("INSERT INTO dovebox_unread VALUES (0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the user in the table, in place of the row of the same account. */
	public void insertUser(NYXUser user, String table) {
		ContentValues values = new ContentValues();
		values.put("account_id", user.account_id);
		values.put("long_no", user.long_no);
		values.put("user", new Gson().toJson(user));
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The table's rows become the given users. */
	public void saveUsers(List<NYXUser> users, String table) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and refill run in one transaction on the same connection, so an exception
		// part way rolls the table back to its old rows. An empty list leaves the table empty.
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (NYXUser user : users) {
				insertUser(user, table);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public NYXUser rawUserByAccountId(long accountId, String table) {
		return rawUser(table, "account_id", accountId);
	}

	/** The user whose column (account_id or long_no) holds the value, or null. */
	public NYXUser rawUser(String table, String column, long value) {
		// long_no is not unique, so several rows can match. The first one returned is used, and
		// without an ORDER BY that order is not defined.
		List<NYXUser> users = users(table, column + " = ?", new String[] { String.valueOf(value) });
		return users.isEmpty() ? null : users.get(0);
	}

	/** Every user of the table. */
	public List<NYXUser> rawUsers(String table) {
		return users(table, null, null);
	}

	private List<NYXUser> users(String table, String selection, String[] args) {
		List<NYXUser> users = new ArrayList<NYXUser>();
		// Reads only the JSON column; account_id and long_no are there just to select rows.
		Cursor c = getReadableDatabase().query(table, new String[] { "user" }, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				users.add(new Gson().fromJson(c.getString(0), NYXUser.class));
			}
		} finally {
			c.close();
		}
		return users;
	}

	/** Forgets a friend: the friend list row and the single chat with them. */
	public void delete(NYXUser user) {
		String[] id = { String.valueOf(user.account_id) };
		// Group chats and orgs are left as they are.
		getWritableDatabase().delete(FRIEND_LIST, "account_id = ?", id);
		getWritableDatabase().delete(RECENT, "account_id = ?", id);
	}

	/** Empties the user's local data, as on signing out. */
	public void onRefresh() {
		for (String table : USER_TABLES) {
			getWritableDatabase().delete(table, null, null);
		}
		// Resets the counter without deleting its row, so addUnread keeps working after sign-out.
		getWritableDatabase().execSQL("UPDATE dovebox_unread SET total = 0");
	}

	/** Changes the total of unread messages by delta (never below 0) and returns the new total. */
	public synchronized int addUnread(int delta) {
		SQLiteDatabase db = getWritableDatabase();
		// The update and the read are two separate statements; synchronized stops two callers of
		// this helper from interleaving between them. Example: a total of 3 with delta -5 gives
		// MAX(0, -2) = 0.
		db.execSQL("UPDATE dovebox_unread SET total = MAX(0, total + ?)", new Object[] { delta });
		return (int) DatabaseUtils.longForQuery(db, "SELECT total FROM dovebox_unread", null);
	}
}
