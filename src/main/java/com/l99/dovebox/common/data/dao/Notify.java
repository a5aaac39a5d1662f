/*
 * Plain record of one notification, as a Response carries it in its notifys list.
 */
package com.l99.dovebox.common.data.dao;

/**
 * One notification. actor is the user who caused it.
 */
public class Notify {
	public long feed_id;
	public int type_id;
	public int status;
	public int dashboard_type;
	public long dashboard_id;
	public long comment_id;
	public User actor;
	/** Set by the client once the item has been opened. */
	public boolean read_flag;
}
