/*
 * A background thread started in onCreate asks XMPPConnLogic for the connection every 30 seconds
 * until onDestroy interrupts it. Incoming messages arrive in processPacket, which maps the XMPP
 * addresses to chat and sender numbers, parses the body and drops empty packets and live echoes.
 * It then stores, broadcasts and notifies, in that order. Both broadcasts are limited to this
 * app's package.
 */
package com.l99.dovebox.business.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.utils.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Keeps the signed-in user's XMPP connection (connecting again every half minute when it dropped) and turns each chat
 * and room message into a ChatMessage: stored in the recent chats, broadcast to the chat screen, and notified when its
 * chat is not the open one. An error answer to a sent message is broadcast as "dovebox_action_not_friend".
 */
public class IMConnectionService extends Service implements PacketListener {
	/**
	 * This class only clears it, when the service ends.
	 */
	public static boolean onLine;
	/**
	 * 30 * 1000 milliseconds is half a minute between connection checks.
	 */
	private static final long KEEP_EVERY = 30 * 1000;
	private Thread mKeeper;

	@Override
	public void onCreate() {
		super.onCreate();
		mKeeper = new Thread("IMConnectionService") {
			@Override
			public void run() {
				try {
					while (true) {
						try {
							// A failed attempt is only logged, so the loop tries again on the next
							// round instead of ending the thread.
							XMPPConnLogic.getInstance().getConnection(IMConnectionService.this);
						} catch (Exception e) {
							Log.w("IMConnectionService", e);
						}
						// sleep throws InterruptedException once onDestroy interrupts the thread,
						// leaving the loop through the outer catch; an interrupt during
						// getConnection takes effect at the next sleep.
						sleep(KEEP_EVERY);
					}
				} catch (InterruptedException stopped) {
				}
			}
		};
		mKeeper.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: the system recreates the service after killing it, which brings the connection
		// keeper back.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Ends the keeper thread at its current or next sleep.
		mKeeper.interrupt();
		onLine = false;
		super.onDestroy();
	}

	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		if (message.getType() == Message.Type.error) {
			// refused outright: the other side blocks this user; otherwise it cannot be reached as a friend
			String condition = message.getError().getCondition();
			boolean refused = "forbidden".equals(condition) || "not-allowed".equals(condition);
			sendBroadcast(new Intent("dovebox_action_not_friend").setPackage(getPackageName())
					.putExtra("error_code", refused ? 0x1ff : 0x200));
			return;
		}
		boolean muc = message.getType() == Message.Type.groupchat;
		String nick = StringUtils.parseResource(message.getFrom());
		// room subjects and states carry no body; the room itself speaks without a nick
		if (message.getBody() == null || muc && nick.length() == 0) {
			return;
		}
		long chatNo = Long.parseLong(StringUtils.parseName(message.getFrom()));
		ChatMessage chatMsg = parse(message.getBody());
		NYXUser from = chatMsg.fromUser == null ? new NYXUser() : chatMsg.fromUser;
		// The number from the address replaces whatever sender number the body claimed.
		from.long_no = muc ? Long.parseLong(nick) : chatNo;
		from.muc_message = String.valueOf(chatNo);
		chatMsg.fromUser = from;
		// Compared with the signed-in user's number to find this user's own messages.
		boolean mine = from.long_no == DoveboxApp.getInstance().getUserFull().long_no;
		// a room sends this user's own messages back: live ones are shown already, those of its history are not
		if (mine && message.getExtension("delay", "urn:xmpp:delay") == null) {
			return;
		}
		// 111 marks this user's own message, as RecordUtils also sets for its takes; 110 marks a
		// received one.
		chatMsg.setMsgType(mine ? 111 : 110);
		chatMsg.chatType = muc ? 2 : 1;
		// A body without its own time, such as plain text from another client, gets the arrival
		// time.
		if (chatMsg.time == 0) {
			chatMsg.setTime(System.currentTimeMillis());
		}
		// A room's stored org record supplies its name and number. A friend chat, or a room not
		// stored, gets a fresh record holding the number, plus the sender's profile for a friend.
		NYXUser chat = muc ? RecentHelper.findOrg(chatNo) : null;
		if (chat == null) {
			chat = new NYXUser();
			chat.long_no = chatNo;
			if (!muc) {
				chat.account_id = from.account_id;
				chat.name = from.name;
				chat.photo_path = from.photo_path;
			}
		}
		// Unread only when someone else wrote and the chat is not the one open on screen, as held
		// in CURRENT_CHATTER_LONG_NO.
		boolean unread = !mine && DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO != chatNo;
		// The store comes first, so the history already holds this message when the broadcast goes
		// out.
		RecentHelper.saveMessage(chat, chatMsg, muc, unread);
		sendBroadcast(new Intent(muc ? "dovebox_action_receive_new_muc_message" : "dovebox_action_receive_new_message")
				.setPackage(getPackageName()).putExtra("new_message", chatMsg));
		if (unread) {
			// The chat number, cast to int, is the notification id, so a new message of the same
			// chat replaces its earlier notification; the title falls back to the number when the
			// chat has no name.
			NotificationUtil.showNotification((int) chatNo, android.R.drawable.stat_notify_chat,
					chat.name == null ? String.valueOf(chatNo) : chat.name, chatMsg.msgText);
		}
	}

	/** The app's JSON; any other body (from another XMPP client) is a text message. */
	private static ChatMessage parse(String body) {
		try {
			ChatMessage chatMsg = new Gson().fromJson(body, ChatMessage.class);
			// A body that parses as JSON but has msgMode 0 is not one of the app's messages and
			// falls through to text.
			if (chatMsg != null && chatMsg.getMsgMode() != 0) {
				return chatMsg;
			}
		} catch (RuntimeException notJson) {
		}
		ChatMessage chatMsg = new ChatMessage();
		// 101 is the mode given to plain text.
		chatMsg.setMsgMode(101);
		chatMsg.setMsgText(body);
		return chatMsg;
	}
}
