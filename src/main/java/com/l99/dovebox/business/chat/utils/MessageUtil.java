/*
 * sendMessage marks the message busy and hands the work to a new thread. send uploads a media file
 * still on the device, gets the connection, joins the room for a group, and sends the copy built
 * by wire as a JSON body. The status returns to false after success and failure alike, while mSend
 * is set only after a successful send.
 */
package com.l99.dovebox.business.chat.utils;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.utils.Log;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * Sends chat messages: one XMPP message whose body is the message as JSON (what the other side shows, with the
 * sender), to friend long_no@DOMAIN or to the org's room. A voice, video or image goes to the server first and
 * travels as its address (multiUrl). The message's status is true while it is being sent.
 */
public class MessageUtil {
	/** Something was sent since the chat screen last saved its chat. */
	public static volatile boolean mSend;

	public void sendMessage(final ChatMessage message, final boolean isMuc, final NYXUser friend) {
		// Set before the thread starts, so a screen redrawing at once already sees the message as
		// sending.
		message.setStatus(true);
		new Thread("MessageUtil") {
			@Override
			public void run() {
				try {
					send(message, isMuc, friend);
					// Only reached when send returned without throwing.
					mSend = true;
				} catch (Exception e) {
					// A failure is logged and not rethrown; the message just stops being busy.
					Log.w("MessageUtil", e);
				}
				// Runs after success or failure, so the busy state never stays set.
				message.setStatus(false);
			}
		}.start();
	}

	private static void send(ChatMessage message, boolean isMuc, NYXUser friend) throws Exception {
		DoveboxApp app = DoveboxApp.getInstance();
		int mode = message.getMsgMode();
		// a forwarded file is already on the server: its local path is then the address
		if (mode >= 102 && mode <= 104 && new File(message.getLocalPath()).isFile()) {
			String path = NYXClient.upload(message.getLocalPath());
			if (path == null) {
				throw new IOException("upload refused: " + message.getLocalPath());
			}
			// Set on the caller's own message, so the address stays with it after sending.
			message.multiUrl = app.getString(R.string.photo_host) + path;
		}
		XMPPConnection connection = XMPPConnLogic.getInstance().getConnection(null);
		String domain = app.getString(R.string.xmpp_domain);
		if (isMuc) {
			// in the room already or not, a presence without history makes sure of it
			OrgPresence join = new OrgPresence(Presence.Type.available);
			join.longNo = friend.long_no;
			connection.sendPacket(join);
		}
		Message packet = new Message(friend.long_no + (isMuc ? "@conference." : "@") + domain,
				isMuc ? Message.Type.groupchat : Message.Type.chat);
		// The body is the stripped copy from wire, not the message itself.
		packet.setBody(new Gson().toJson(wire(message, app.getUserFull(), isMuc)));
		connection.sendPacket(packet);
	}

	/** What the other side needs: no local paths nor states of this side. */
	private static ChatMessage wire(ChatMessage message, UserFull me, boolean isMuc) {
		// A fresh object, so the caller's message keeps its local path and states; fields that are
		// not copied stay at their defaults.
		ChatMessage wire = new ChatMessage();
		wire.msgMode = message.msgMode;
		wire.chatType = isMuc ? 2 : 1;
		wire.msgText = message.msgText;
		wire.time = message.time;
		wire.multiUrl = message.multiUrl;
		wire.width = message.width;
		wire.height = message.height;
		wire.duration = message.duration;
		wire.cardAccount = message.cardAccount;
		wire.locationInfo = message.locationInfo;
		wire.content = message.content;
		// Only four profile fields of the signed-in user go out, and chatMessages is emptied so no
		// history rides along.
		NYXUser from = new NYXUser();
		from.account_id = me.account_id;
		from.long_no = me.long_no;
		from.name = me.name;
		from.photo_path = me.photo_path;
		from.chatMessages = null;
		wire.fromUser = from;
		return wire;
	}
}
