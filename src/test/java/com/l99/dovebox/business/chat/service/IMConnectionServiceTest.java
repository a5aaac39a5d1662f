/*
 * Exercises IMConnectionService and MessageUtil against the XMPP server, with a second plain Smack
 * connection as 100002. Setup signs in, logs the other side in and collects its Message packets,
 * records the three chat broadcast actions in arrival order, creates the service and fetches the
 * app's connection as the service does, so the connection is up when a test begins. Tests either
 * send from the other side and check what the app broadcast, stored and notified, or send through
 * MessageUtil and check what the other side got. Teardown destroys the service before
 * disconnecting both sides and stopping the server.
 */
package com.l99.dovebox.business.chat.service;

import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.TestSupport;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.stub.StandInServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Needs prosody (stubs/prosody/start.sh). The app is 100001, the other side a plain connection of 100002. */
@RunWith(RobolectricTestRunner.class)
public class IMConnectionServiceTest {
	/**
	 * Appended by the receiver and polled through waitFor; indices count all three actions
	 * together in arrival order.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private XMPPConnection other;
	private PacketCollector otherGets;
	private ServiceController<IMConnectionService> service;

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn();
		other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		other.connect();
		other.login("100002", "e9a5b934db6905019371cfe0d9a9ede8", "test");
		otherGets = other.createPacketCollector(new PacketTypeFilter(Message.class));
		IntentFilter filter = new IntentFilter("dovebox_action_receive_new_message");
		filter.addAction("dovebox_action_receive_new_muc_message");
		filter.addAction("dovebox_action_not_friend");
		DoveboxApp.getInstance().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		service = Robolectric.buildService(IMConnectionService.class).create();
		// as the service does on start, to know it is done
		XMPPConnLogic.getInstance().getConnection(service.get());
	}

	@After
	public void signOut() throws Exception {
		// The service goes first, so it is not left running on a connection that is closing.
		service.destroy();
		XMPPConnLogic.disconnect();
		other.disconnect();
		StandInServer.stop();
	}

	private ChatMessage broadcast(int i) throws InterruptedException {
		// Waits until at least i + 1 broadcasts have arrived, then returns the i-th one's
		// new_message.
		waitFor(() -> received.size() > i);
		return (ChatMessage) received.get(i).getSerializableExtra("new_message");
	}

	private Message otherGets() {
		Message m;
		do {
			// Skips bodiless packets but, unlike ChattingActivityTest, keeps delayed copies.
			m = (Message) otherGets.nextResult(10000);
		} while (m.getBody() == null);
		return m;
	}

	/**
	 * Only mode, text and sender number are set; message(0, null, n).fromUser also serves as a
	 * recipient.
	 */
	private static ChatMessage message(int mode, String text, long from) {
		ChatMessage m = new ChatMessage();
		m.setMsgMode(mode);
		m.setMsgText(text);
		m.fromUser = new NYXUser();
		m.fromUser.long_no = from;
		return m;
	}

	private void send(String to, Message.Type type, String body) {
		Message m = new Message(to, type);
		m.setBody(body);
		other.sendPacket(m);
	}

	@Test
	public void uploadsTheFileAndSendsTheMessage() throws Exception {
		StandInServer.start();
		File image = File.createTempFile("chat", ".png");
		// Five bytes beginning with the PNG signature, small enough to compare the upload byte for
		// byte.
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 7 });
		ChatMessage photo = message(104, "[lxattach_image]", 0);
		photo.setLocalPath(image.getPath());
		new MessageUtil().sendMessage(photo, false, message(0, null, 100002).fromUser);

		ChatMessage got = new Gson().fromJson(otherGets().getBody(), ChatMessage.class);
		// The sender's name is never set here, so the app fills it in before sending.
		assertEquals("小明", got.fromUser.name);
		assertEquals("[lxattach_image]", got.msgText);
		// multiUrl must serve the same bytes as the local file, which proves the upload happened
		// before the message was sent.
		assertArrayEquals(Files.readAllBytes(image.toPath()), new URL(got.multiUrl).openStream().readAllBytes());
		// status falls to false once sending is done, and mSend is then true.
		waitFor(() -> !photo.status);
		assertTrue(MessageUtil.mSend);
	}

	@Test
	public void storesBroadcastsAndNotifiesWhatComes() throws Exception {
		ChatMessage hi = message(101, "在吗", 100002);
		hi.fromUser.account_id = 1002;
		hi.fromUser.name = "小红";
		// A non-JSON body is sent first and comes back as a message whose text is the raw body;
		// broadcasts keep the order of sending.
		send("100001@localhost", Message.Type.chat, "plain words");
		send("100001@localhost", Message.Type.chat, new Gson().toJson(hi));

		assertEquals("plain words", broadcast(0).msgText);
		ChatMessage got = broadcast(1);
		assertEquals("在吗", got.msgText);
		// For a one-to-one chat, muc_message is set to the sender's number.
		assertEquals("100002", got.getFromUser().muc_message);
		NYXUser chat = RecentHelper.findRecent(1002, false);
		assertEquals("小红", chat.name);
		assertEquals(1, chat.chatMessages.size());
		assertEquals(1, chat.un_read_count);
		// the notification follows the broadcast
		NotificationManager notifications = (NotificationManager) DoveboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's number 100002, and its title is the sender's name.
		waitFor(() -> shadowOf(notifications).getNotification(100002) != null
				&& "小红".equals(shadowOf(notifications).getNotification(100002).extras.getString("android.title")));
	}

	@Test
	public void anUnreachableUserIsNotAFriend() throws Exception {
		// Sending to 199999 ends in a not_friend broadcast carrying error_code 0x200 (512).
		new MessageUtil().sendMessage(message(101, "你好", 0), false, message(0, null, 199999).fromUser);
		waitFor(() -> received.size() > 0);
		assertEquals("dovebox_action_not_friend", received.get(0).getAction());
		assertEquals(0x200, received.get(0).getIntExtra("error_code", 0));
	}

	@Test
	public void joiningAnOrgBringsItsHistory() throws Exception {
		// The other side joins room 900001 with nickname 100002 and posts to it; waiting for the
		// room's echo means the message is in the room's history before the app joins.
		Presence join = new Presence(Presence.Type.available);
		join.setTo("900001@conference.localhost/100002");
		join.addExtension(new DefaultPacketExtension("x", "http://jabber.org/protocol/muc"));
		other.sendPacket(join);
		send("900001@conference.localhost", Message.Type.groupchat, "周末拍照去");
		assertEquals(Message.Type.groupchat, otherGets().getType());

		// The app joins the same room with at most 9 history messages; the first broadcast is the
		// earlier post, with the room number as chat number and the sender's number taken from its
		// nickname.
		OrgPresence presence = new OrgPresence(Presence.Type.available);
		presence.longNo = 900001;
		presence.maxHistory = 9;
		XMPPConnLogic.getInstance().getConnection(null).sendPacket(presence);
		ChatMessage got = broadcast(0);
		assertEquals("周末拍照去", got.msgText);
		assertEquals("900001", got.getFromUser().muc_message);
		assertEquals(100002, got.getFromUser().long_no);
	}
}
