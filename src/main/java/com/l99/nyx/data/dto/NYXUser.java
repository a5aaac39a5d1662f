/*
 * Extends UserFull with the chat server's relation, block and unread fields, and with state kept
 * only on the device. chatMessages starts as an empty list, so messages can be added to a new
 * object without a null check.
 */
package com.l99.nyx.data.dto;

import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.data.dao.UserFull;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the chat server and the chat screens see them.
 */
public class NYXUser extends UserFull {
	/** 0 none, 1 friend request pending, 2 friends. */
	public int relationship;
	/** 1 when the viewer has blocked this user. */
	public int block;
	public int friend_status;
	public int account_type;
	/** For a group chat message: the group it was sent in. */
	public String muc_message;
	public int un_read_count;
	public long last_contact_time;
	/** A group whose history has already been requested. */
	public boolean isRead;
	/** Local: the delete button of this row is shown. */
	public boolean delete;
	public List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
}
