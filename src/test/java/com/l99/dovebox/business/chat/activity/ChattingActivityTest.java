/*
 * Runs ChattingActivity with the app signed in as 100001 and a second plain Smack connection
 * logged in as 100002, the friend. Setup starts StandInServer, signs in, connects the other side
 * and collects every Message packet it receives; teardown disconnects the app, then the other
 * side, then stops the server. Incoming messages are injected by broadcasting the intents the
 * activity listens for. Outgoing ones are read through otherGets, which drops delayed offline
 * copies and parses the JSON body into a ChatMessage, while shown idles the main looper and
 * returns the adapter's last item.
 */
package com.l99.dovebox.business.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.dovebox.TestSupport;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.stub.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Needs prosody (stubs/prosody/start.sh). This side is 100001, the other a plain connection of 100002. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
	private XMPPConnection other;
	private PacketCollector otherGets;
	/**
	 * Rebuilt for every test, so a test that clears or fills its chatMessages does not affect the
	 * next one.
	 */
	private final NYXUser friend = user(100002, "小红");

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		TestSupport.signIn();
		// the incoming sound, of a length Robolectric cannot read from the file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		friend.account_id = 1002;
		other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		other.connect();
		other.login("100002", "e9a5b934db6905019371cfe0d9a9ede8", "test");
		// Collects from login on, including messages stored offline by earlier runs; otherGets
		// filters those out.
		otherGets = other.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	@After
	public void signOut() throws Exception {
		// The app's connection closes first, while the server it talks to is still running.
		XMPPConnLogic.disconnect();
		other.disconnect();
		StandInServer.stop();
	}

	private static NYXUser user(long longNo, String name) {
		NYXUser u = new NYXUser();
		u.long_no = longNo;
		u.name = name;
		return u;
	}

	private ChattingActivity open() {
		// A one-to-one chat with the friend, whose account id is also passed separately.
		return open(new Intent().putExtra("nyx_account", friend).putExtra("account_id", 1002L));
	}

	private static ChattingActivity open(Intent intent) {
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	private static void receive(ChattingActivity chat, String action, ChatMessage in, String chatNo) {
		// The chat number goes into muc_message; the activity uses it to tell which chat a message
		// belongs to, as showsOnlyThisChatsMessages proves by dropping 100003.
		in.fromUser.muc_message = chatNo;
		chat.sendBroadcast(new Intent(action).putExtra("new_message", in));
	}

	/** What the other side gets next, as the app wrote it (not what waited offline since earlier runs). */
	private ChatMessage otherGets() {
		Message m;
		do {
			// Waits up to 10 seconds for each packet; packets without a body and copies carrying
			// the urn:xmpp:delay extension are skipped.
			m = (Message) otherGets.nextResult(10000);
		} while (m.getBody() == null || m.getExtension("delay", "urn:xmpp:delay") != null);
		return new Gson().fromJson(m.getBody(), ChatMessage.class);
	}

	private static ChatMessage shown(ChattingActivity chat) {
		// Runs the pending main-thread work so that adapter updates land before the last item is
		// read; an empty adapter gives index -1 here.
		shadowOf(Looper.getMainLooper()).idle();
		return (ChatMessage) chat.mAdapter.getItem(chat.mAdapter.getCount() - 1);
	}

	private static void type(ChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.edit_text_message_in)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void sendsTextButNotBlank() {
		ChattingActivity chat = open();
		// Two spaces trim to nothing, so nothing is added and the empty-content toast shows.
		type(chat, "  ");
		assertEquals(0, chat.mAdapter.getCount());
		assertEquals(chat.getString(R.string.alert_content_empty), ShadowToast.getTextOfLatestToast());
		// Result for request 1 with a non-image file: the image-error toast shows and nothing is
		// added.
		chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chat.getString(R.string.alert_error_image), ShadowToast.getTextOfLatestToast());
		assertEquals(0, chat.mAdapter.getCount());

		// this side's earlier message, as a room's history brings it: shown, not sent again
		ChatMessage earlier = new ChatMessage();
		earlier.msgType = 111;
		earlier.msgText = "昨天的";
		earlier.fromUser = user(100001, "小明");
		receive(chat, "dovebox_action_receive_new_message", earlier, "100002");
		shadowOf(Looper.getMainLooper()).idle();
		// The spaces around the text are trimmed in both the sent copy and the shown one; mode 101
		// marks text, and the count of 2 is the earlier message plus this one.
		type(chat, " 周末去拍照吗 ");
		ChatMessage got = otherGets();
		assertEquals("周末去拍照吗", got.msgText);
		assertEquals(101, got.msgMode);
		assertEquals(100001, got.fromUser.long_no);
		assertEquals("周末去拍照吗", shown(chat).msgText);
		assertEquals(2, chat.mAdapter.getCount());
	}

	@Test
	public void showsOnlyThisChatsMessages() {
		// a chat with no stored messages, left and opened again
		friend.chatMessages = null;
		// The chat is stopped and restarted with chatMessages null, and it must still accept
		// messages afterwards.
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("nyx_account", friend))
				.setup().pause().stop().restart().start().resume().get();
		// Only the message whose chat number matches the friend's 100002 is kept, and it is shown
		// with msgType 110.
		for (String from : new String[] { "100003", "100002" }) {
			ChatMessage in = new ChatMessage();
			in.msgText = "来自 " + from;
			in.fromUser = user(Long.parseLong(from), "某人");
			receive(chat, "dovebox_action_receive_new_message", in, from);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, chat.mAdapter.getCount());
		assertEquals("来自 100002", shown(chat).msgText);
		assertEquals(110, shown(chat).msgType);
	}

	@Test
	public void sendsCardAndLocation() {
		ChattingActivity chat = open();
		chat.findViewById(R.id.button_add_contact_card).performClick();
		// The card button starts FriendListActivity; the result's "card" user is sent as mode 105.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("card", user(100003, "小刚")));
		ChatMessage card = otherGets();
		assertEquals(105, card.msgMode);
		assertEquals("小刚", card.cardAccount.name);

		chat.findViewById(R.id.button_add_location).performClick();
		// getCountryName later returns the third constructor argument, the address; the sent
		// message has mode 106 and is also shown.
		LocationInfo place = new LocationInfo(40.01, 116.46, "北京市朝阳区", "北京", "望京");
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("chat_message_location", place));
		ChatMessage location = otherGets();
		assertEquals(106, location.msgMode);
		assertEquals("北京市朝阳区", location.locationInfo.getCountryName());
		assertEquals(106, shown(chat).msgMode);
		assertEquals(2, chat.mAdapter.getCount());

		// a post without title or image, as ShareUtil hands it on
		Content post = new Content();
		post.abstract_text = "周五啦";
		post.icon = "";
		chat.shareContent(post);
		// Row 2 follows the card and the location; an empty icon hides the image view.
		View row = chat.mAdapter.getView(2, null, null);
		assertEquals("周五啦", ((TextView) row.findViewById(R.id.chat_text)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.chat_image).getVisibility());
	}

	@Test
	public void holdToTalkSendsUnlessDraggedAway() {
		ChattingActivity chat = open();
		View talk = chat.findViewById(R.id.button_hold_to_talk);
		// Down and up at the same y send a voice message (mode 102); the second press is released
		// at y 20, 130 px above y 150, which cancels it with a toast.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 150, 0));
		assertEquals(102, shown(chat).msgMode);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		assertEquals(chat.getString(R.string.text_canceled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forwardsAMessageThroughTheFriendList() {
		ChattingActivity chat = open();
		ChatMessage in = new ChatMessage();
		in.msgText = "好看的照片";
		in.fromUser = user(100003, "小刚");
		receive(chat, "dovebox_action_receive_new_message", in, "100002");
		shown(chat);
		// A long press on the bubble starts FriendListActivity with the message in its "forward"
		// extra.
		chat.mAdapter.getView(0, null, null).findViewById(R.id.chat_bubble).performLongClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), pick.getComponent().getClassName());
		// the friend picked (FriendListActivity hands it on): here 100002 again
		open(new Intent().putExtra("nyx_account", friend).putExtra("forward", pick.getSerializableExtra("forward")));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("好看的照片", otherGets().msgText);
	}

	@Test
	public void aGroupMessageWithoutANameIsNamedFromTheMembers() {
		NYXUser org = user(900001, "摄影群");
		// "muc" opens a group chat keyed by the org number 900001.
		ChattingActivity chat = open(new Intent().putExtra("nyx_account", org).putExtra("muc", true));
		ArrayList<NYXUser> members = new ArrayList<>(Arrays.asList(user(100002, "小红")));
		// The member list is broadcast first, so a nameless sender can later be named by looking
		// up its number.
		chat.sendBroadcast(new Intent("dovebox_action_orga_members").putExtra("members", members));
		ChatMessage in = new ChatMessage();
		in.msgText = "大家好";
		in.fromUser = user(100002, null);
		// The group action with the org's own number as chat number; the sender's name is filled
		// from the list.
		receive(chat, "dovebox_action_receive_new_muc_message", in, "900001");
		assertEquals("小红", shown(chat).fromUser.name);
	}

	@Test
	public void pagesTwentyAtATime() {
		// 45 stored messages with rising times; the first page holds the latest 20, indices 25 to
		// 44.
		for (int i = 0; i < 45; i++) {
			ChatMessage old = new ChatMessage();
			old.msgType = 110;
			old.msgMode = 101;
			old.msgText = "第" + i + "条";
			old.time = i * 1000L;
			friend.chatMessages.add(old);
		}
		ChattingActivity chat = open();
		ListView list = (ListView) chat.findViewById(R.id.chatting_list);
		// The load-more button sits in the list header at position 0, so it is reached through the
		// list's adapter, not mAdapter.
		View more = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_load_more);
		assertEquals(20, chat.mAdapter.getCount());
		assertEquals("第25条", ((ChatMessage) chat.mAdapter.getItem(0)).msgText);
		more.performClick();
		// A second page gives 40 (indices 5 to 44); the third holds only the remaining 5, so all
		// 45 are shown and the button hides.
		assertEquals(40, chat.mAdapter.getCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(45, chat.mAdapter.getCount());
		assertEquals("第0条", ((ChatMessage) chat.mAdapter.getItem(0)).msgText);
		assertEquals(View.GONE, more.getVisibility());
	}
}
