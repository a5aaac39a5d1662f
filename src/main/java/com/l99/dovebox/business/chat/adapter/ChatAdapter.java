/*
 * Binds a list of ChatMessage to item_chat rows and also starts sending this side's new messages.
 * mSeen holds every message already handled: the constructor fills it with the friend's history,
 * and setChatMessages passes only messages not yet in it to mSender. While any message has status
 * true, notifyDataChanged reposts mWatch every 500 ms on the ListView, so the spinner and failure
 * marks update when sending ends. A tap on a bubble opens the message's media, a tap on the
 * failure mark goes to ChattingActivity.reSendMessage, and a long press forwards the message
 * through FriendListActivity.
 */
package com.l99.dovebox.business.chat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.l99.android.activities.R;
import com.l99.base.BaseApplication;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.chat.service.AudioPlayService;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a chat: the other side's messages (msgType 110) on the left, this side's (111) on the right, the time
 * above a message that comes more than 5 minutes after the one before. The chat screen only shows this side's
 * text, voice, video and image messages (it sends cards, locations, shares and resends itself), so those are sent
 * here when they first come in. A message being sent shows a spinner; a failed one (refused by the server, or a
 * file that never reached it) a mark that offers to send it again. A long press forwards a message.
 */
public class ChatAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Five minutes in milliseconds, that is 300 000.
	 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private final Activity mActivity;
	private final ChattingActivity mChat;
	private List<ChatMessage> mMessages;
	private final NYXUser mFriend;
	private final ListView mList;
	/**
	 * ChatMessage overrides neither equals nor hashCode, so membership is by object identity: an
	 * equal-looking copy counts as a new message.
	 */
	private final Set<ChatMessage> mSeen = new HashSet<ChatMessage>();
	private final MessageUtil mSender = new MessageUtil();
	/** Refreshes the rows while a message is being sent, as its sending ends on another thread. */
	private final Runnable mWatch = new Runnable() {
		@Override
		public void run() {
			notifyDataChanged();
		}
	};

	public ChatAdapter(Activity activity, ChattingActivity chat, List<ChatMessage> messages, NYXUser friend, ListView list) {
		mActivity = activity;
		mChat = chat;
		mMessages = messages;
		mFriend = friend;
		mList = list;
		// the history, copies from the intent or the database: sent or failed before, even one saved while sending
		for (ChatMessage msg : friend.chatMessages) {
			// Clearing status keeps history from showing a spinner. Its place in mSeen keeps
			// setChatMessages from sending it again.
			msg.status = false;
			mSeen.add(msg);
		}
	}

	public List<ChatMessage> getChatMessages() {
		return mMessages;
	}

	public void setChatMessages(List<ChatMessage> messages) {
		// The list is kept rather than copied, so the caller's later changes to it show at the
		// next refresh.
		mMessages = messages;
		for (ChatMessage msg : messages) {
			// a message already being sent came from the chat screen's own sending; one with a sender is a room's history
			if (mSeen.add(msg) && msg.msgType == 111 && msg.msgMode <= 104 && !msg.status && msg.fromUser == null) {
				mSender.sendMessage(msg, mChat.isMuc, mFriend);
			}
		}
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
		// Any pending refresh is dropped first, so at most one mWatch is ever queued.
		mList.removeCallbacks(mWatch);
		for (ChatMessage msg : mMessages) {
			// One message still sending is enough to poll again in 500 ms; once none is, polling
			// stops.
			if (msg.status) {
				mList.postDelayed(mWatch, 500);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.item_chat, parent, false);
			view.findViewById(R.id.chat_bubble).setOnClickListener(this);
			view.findViewById(R.id.chat_bubble).setOnLongClickListener(this);
			view.findViewById(R.id.chat_failed).setOnClickListener(this);
		}
		ChatMessage msg = mMessages.get(position);
		// Any msgType other than 111 is drawn as received.
		boolean out = msg.msgType == 111;
		if (msg.status) {
			// sent again: the old refusal no longer holds
			msg.notFriend = msg.isblack = false;
		}
		// Either refusal flag shows the hint and the failure mark on an outgoing message.
		boolean refused = msg.notFriend || msg.isblack;

		TextView time = (TextView) view.findViewById(R.id.chat_time);
		// The first row always shows its time; a later row shows it only after a gap over
		// TIME_GAP. After 10:00:00, a message at 10:06:00 is 360 000 ms later and shows its time,
		// while one at 10:04:00 does not.
		time.setVisibility(position == 0 || msg.time - mMessages.get(position - 1).time > TIME_GAP ? View.VISIBLE : View.GONE);
		time.setText(Utils.formatToDoveBoxDate(mActivity, msg.time));

		((LinearLayout) view.findViewById(R.id.chat_row)).setGravity(out ? Gravity.RIGHT : Gravity.LEFT);
		// A message that names its sender, as in a room's history, uses that sender; otherwise the
		// friend is the sender.
		NYXUser sender = msg.fromUser != null ? msg.fromUser : mFriend;
		avatar(view.findViewById(R.id.chat_avatar_in), !out, sender.photo_path);
		// Only the outgoing avatar gets the signed-in user's photo. The path is null when that
		// avatar is hidden and is not used.
		avatar(view.findViewById(R.id.chat_avatar_out), out, out ? DoveboxApp.getInstance().getUserFull().photo_path : null);
		TextView name = (TextView) view.findViewById(R.id.chat_name);
		// Names show only on received rows of a group chat.
		name.setVisibility(!out && mChat.isMuc ? View.VISIBLE : View.GONE);
		name.setText(sender.name);

		view.findViewById(R.id.chat_sending).setVisibility(out && msg.status ? View.VISIBLE : View.GONE);
		View failed = view.findViewById(R.id.chat_failed);
		failed.setTag(msg);
		// The failure mark shows on an outgoing message that is not being sent and either was
		// refused, or is voice, video or image with no multiUrl, meaning the upload never returned
		// a URL.
		failed.setVisibility(out && !msg.status && (refused || isFileMode(msg) && msg.multiUrl == null) ? View.VISIBLE : View.GONE);
		TextView hint = (TextView) view.findViewById(R.id.chat_hint);
		hint.setVisibility(out && refused ? View.VISIBLE : View.GONE);
		// isblack wins over notFriend for the hint text.
		hint.setText(msg.isblack ? R.string.chat_refused : R.string.chat_not_friend);

		View bubble = view.findViewById(R.id.chat_bubble);
		bubble.setTag(msg);
		bubble.setBackgroundResource(out ? R.color.chat_bubble_out : R.color.chat_bubble_in);
		String file = null;
		String url = null;
		CharSequence words;
		switch (msg.msgMode) {
		case 102:
			// Whole seconds, truncated: 4 900 ms shows as 4.
			words = mActivity.getString(R.string.chat_voice, msg.duration / 1000);
			break;
		case 103:
			file = msg.videoThumbnailLocalPath;
			words = mActivity.getString(R.string.chat_video, Utils.getVideoTimeFormatString((int) (msg.duration / 1000)));
			break;
		case 104:
			// The local file is used while it still exists; otherwise the uploaded copy is loaded
			// from multiUrl.
			if (isFile(msg.localPath)) {
				file = msg.localPath;
			} else {
				url = msg.multiUrl;
			}
			words = null;
			break;
		case 105:
			// A card shows the account's avatar from DoveboxAvatar.avatar50 beside its name and
			// long_no.
			url = DoveboxAvatar.avatar50(msg.cardAccount.photo_path);
			words = mActivity.getString(R.string.chat_card, msg.cardAccount.name, msg.cardAccount.long_no);
			break;
		case 106:
			words = mActivity.getString(R.string.chat_location, msg.locationInfo.getCountryName());
			break;
		case 107:
			// An empty icon hides the web image.
			url = TextUtils.isEmpty(msg.content.icon) ? null : msg.content.icon;
			// Without a title only the abstract shows; with one, title and abstract sit on two
			// lines.
			words = msg.content.title == null ? msg.content.abstract_text : msg.content.title + "\n" + msg.content.abstract_text;
			break;
		default:
			// Text messages and any unknown mode show msgText.
			words = msg.msgText;
		}
		// two views, so that a web image still loading for a recycled row cannot cover a file's
		ImageView photo = (ImageView) view.findViewById(R.id.chat_photo);
		photo.setVisibility(file != null ? View.VISIBLE : View.GONE);
		// thumb decodes the file on the UI thread at every bind of the row.
		photo.setImageBitmap(file != null ? thumb(file) : null);
		WebLimitImageView image = (WebLimitImageView) view.findViewById(R.id.chat_image);
		image.setVisibility(url != null ? View.VISIBLE : View.GONE);
		// Cleared first, so a recycled row does not show the previous message's picture until the
		// new one loads.
		image.setImageDrawable(null);
		if (url != null) {
			image.loadWebImage(url);
		}
		TextView text = (TextView) view.findViewById(R.id.chat_text);
		// A null words, as for an image, hides the text view.
		text.setVisibility(words != null ? View.VISIBLE : View.GONE);
		text.setText(words);
		return view;
	}

	@Override
	public void onClick(View v) {
		ChatMessage msg = (ChatMessage) v.getTag();
		// The failure mark hands the message back to ChattingActivity.reSendMessage and opens
		// nothing.
		if (v.getId() == R.id.chat_failed) {
			mChat.reSendMessage(msg, 0);
			return;
		}
		// Media opens from the local file while it still exists, otherwise from multiUrl.
		boolean local = isFile(msg.localPath);
		String media = local ? msg.localPath : msg.multiUrl;
		switch (msg.msgMode) {
		case 102:
			// Playback runs in AudioPlayService, which receives the whole message.
			mActivity.startService(new Intent(mActivity, AudioPlayService.class).putExtra("message", msg));
			break;
		case 103:
			VideoView video = new VideoView(mActivity);
			video.setVideoPath(media);
			// The video plays in a dialog holding a VideoView, and playback starts only after the
			// dialog is shown.
			new AlertDialog.Builder(mActivity).setView(video).show();
			video.start();
			break;
		case 104:
			ArrayList<String> photos = new ArrayList<String>(1);
			photos.add(media);
			// The third argument is 0 for a local file and 1 for a web image.
			PhotoesViewer.start(mActivity, 0, local ? 0 : 1, photos, false);
			break;
		case 106:
			Bundle extras = new Bundle();
			extras.putInt("location_mode", 1);
			extras.putSerializable("chat_message_location", msg.locationInfo);
			// The map activity depends on the app's map type: the googlemap IMMapActivity for
			// MAP_GOOGLE, the other IMMapActivity otherwise. Either one opens with location_mode 1
			// and the message's location.
			Start.start(mActivity, BaseApplication.getMapType() == BaseApplication.MapType.MAP_GOOGLE
					? com.l99.dovebox.business.chat.map.googlemap.IMMapActivity.class : IMMapActivity.class, extras);
			break;
		case 107:
			// the link was written escaped for XML
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.content.url.replace("&amp;", "&"))));
			break;
		}
	}

	/** Forwards the message: the friend is picked in FriendListActivity, whose chat then asks to send it. */
	@Override
	public boolean onLongClick(View v) {
		// The message goes as the forward extra with card_pick 10. Returning true keeps the long
		// press from also counting as a click.
		mActivity.startActivity(new Intent(mActivity, FriendListActivity.class).putExtra("card_pick", 10)
				.putExtra("forward", (ChatMessage) v.getTag()));
		return true;
	}

	private static void avatar(View view, boolean shown, String path) {
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (shown) {
			WebLimitImageView avatar = (WebLimitImageView) view;
			// The default avatar shows until the web image loads, which also hides a recycled
			// row's old picture.
			avatar.setImageResource(R.drawable.default_avatar);
			avatar.loadWebImage(DoveboxAvatar.avatar50(path));
		}
	}

	private static boolean isFileMode(ChatMessage msg) {
		// Voice, video and image: the modes whose row needs an uploaded file.
		return msg.msgMode >= 102 && msg.msgMode <= 104;
	}

	private static boolean isFile(String path) {
		// A null path, a missing file or a directory all count as no file.
		return path != null && new File(path).isFile();
	}

	/** The image file decoded at about 240 pixels. */
	private static Bitmap thumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the size, with no pixels.
		BitmapFactory.decodeFile(path, opts);
		// inSampleSize is the larger side divided by 240, at least 1. A 1000×800 image gives 4 and
		// decodes at 250×200; a 200 px image gives 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 240);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
