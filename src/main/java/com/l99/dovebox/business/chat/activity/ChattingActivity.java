/*
 * Runs a one-to-one or group chat screen: it shows the stored history and messages received by
 * broadcast, and appends what the user sends (text, voice, image, video, contact card, location,
 * shared content). The conversation lives in friendAccount.chatMessages: updateView appends to it,
 * divideMsgs splits it into 20-message pages keyed from 0 for the newest, page 0 goes to the
 * ChatAdapter, and updateViewHandler then scrolls to the end. The main-thread handler takes
 * received messages, recorder volume and timeout events, and outgoing media, and routes them into
 * updateView. onCreate reads the intent extras before building views, data and listeners, then
 * starts a thread that gets the XMPP connection; the receiver is registered once in onStart and
 * unregistered in onDestroy.
 */
package com.l99.dovebox.business.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseApplication;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.AttachImageActivity;
import com.l99.dovebox.business.chat.adapter.ChatAdapter;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.dovebox.business.chat.beans.UploadFile;
import com.l99.dovebox.business.chat.beans.VideoUtil;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.chat.service.AudioPlayService;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.IMDialogUtil;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.chat.utils.RecordUtils;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.contant.DialogFactory;
import com.l99.dovebox.common.db.SysDBUtils;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.MediaFile;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.l99.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 聊天显示界面
 */
@SuppressLint("UseSparseArrays")
public class ChattingActivity extends AttachImageActivity implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
	/**
	 * 101 means the text box is shown and 102 means the hold-to-talk button is shown; button_mode
	 * switches between them.
	 */
	private int mInputMode = 101; // 默认为文本方式输入, 用来标识当前模式
	private ListView lvChattingList;// 聊天列表
	public TextView mChatable;// 顶部显示的标题
	private LinearLayout mAddLayout;// 加号布局
	private Bundle bundle;
	private AlertDialog dialog;
	private ArrayList<NYXUser> members = null;
	private float mDownLocationY;
	/**
	 * Vertical drag distance, in MotionEvent y units, past which releasing the talk button
	 * discards the recording instead of sending it.
	 */
	private static final float MAX_Y = 100;
	/**
	 * True for a group chat. It selects which broadcast action is accepted, gives appended
	 * messages chatType 2, picks recent type 2, and enables the member-name lookup.
	 */
	public boolean isMuc;
	private boolean isFeedBack;
	private long mAccountId;// 对方用户的id
	private TextView mText;
	private TextView mTextTv;
	private ImageView mTalk;
	private RecordUtils record;
	/**
	 * Becomes true only after a group presence has been sent, so initConn does nothing on later
	 * calls.
	 */
	private boolean mInit=false;
	/**
	 * Keeps onStart from registering the receiver a second time when the activity is restarted.
	 */
	private boolean mRegistered;// 接收器是否已注册
	private XMPPConnection mConnection;
	/**
	 * Runs initConn on the thread started at the end of onCreate, so the connection lookup stays
	 * off the main thread.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
		   	initConn();
		}
	};
	/**
	 * Every broadcast that passes the filter built in onStart is handed to processReceive.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 processReceive(intent);
		}
	};

	/**
	 * Created on the main thread, so all of its cases may touch views. what 2 is a received
	 * message, 5 is a recorder level and time update, 100 is the end of recording time, and 1000
	 * is an outgoing image or video.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ChatMessage chat = (ChatMessage) msg.obj;
				updateView(chat);
				break;
			case 5: {
				try {
					int volume = msg.arg1;
					// Scales the amplitude to a 0..99 percentage with integer math; for example
					// 16384 * 100 / 32768 = 50, and the largest 16-bit value 32767 gives 99.
					int level = volume * 100 / 32768;
					record
							.showLevel(
									level,
									ChattingActivity.this);

					// arg2 carries the elapsed recording time, which is shown formatted next to
					// the level.
					mText.setText(Utils.getVideoTimeFormatString(msg.arg2));
				} catch (Exception e) {
					Log.i("RECORD", "******************");
					Log.i("RECORD", "*****刷新失败了****");
					Log.i("RECORD", "******************");
				}

				break;
			}

			// The recording is finished and sent here. Setting timeout makes the ACTION_UP and
			// ACTION_MOVE branches of onTalkBtnTouch skip their work, so recordOver is not called
			// a second time when the finger lifts.
			case 100: // 时间结束了
				// 取消长按事件
				findViewById(R.id.button_hold_to_talk).cancelLongPress();
				record.recordOver(true);
				timeout = true;
				break;
			// Reached from onActivityResult and onAttachImage. It hides the recording indicators
			// and reads the local file's dimensions through UploadFile before the message is
			// drawn.
			case 1000:
				findViewById(R.id.iv_talk).setVisibility(View.GONE);
				findViewById(R.id.cancel_send_s).setVisibility(View.GONE);
				ChatMessage message = (ChatMessage) msg.obj;

				UploadFile bean = new UploadFile(message.getLocalPath(), "0",
						"0");
				// The dimensions are copied only when UploadFile produced a real value; the
				// literal text "null" is rejected as well as null and empty.
				if (bean.width != null && !"null".equals(bean.width)
						&& !"".equals(bean.width)) {
					message.setWidth(Integer.parseInt(bean.width));
					message.setHeight(Integer.parseInt(bean.height));
				}

				// 111 marks a message sent by this user and 110 marks a received one, as
				// processReceive sets it. onAttachImage leaves the type unset, so it is assigned
				// here.
				message.setMsgType(111);
				updateView(message);
				break;
			}

		};
	};

	private MessageUtil messageUtil;

	/**
	 * Number of 20-message pages. divideMsgs sets it only when there are more than 20 messages,
	 * and updateView always recomputes it.
	 */
	private int divideNum;// 分页的页数
	private NYXUser selectedAccount;
	private String multiFilePath;// 多媒体文件路径
	/**
	 * Set when the recording time limit is reached; each new ACTION_DOWN resets it.
	 */
	private boolean timeout;// 说话时长
	private NYXUser friendAccount;// 与自己聊天的人
	/**
	 * Maps a page index to its messages. Page 0 holds the newest 20, and each page is in
	 * chronological order.
	 */
	private HashMap<Integer, ArrayList<ChatMessage>> hmMsgs;// 存储分页以后的数据
	/**
	 * Scratch list that divideMsgs, the load-more branch of onClick and processReceive all
	 * overwrite or add to.
	 */
	private ArrayList<ChatMessage> msgs = new ArrayList<ChatMessage>();
	private TextView btnLoadMore;// 大于２０起作用
	private ChatMessage chatMsg;// 存储当前聊天信息
	/**
	 * Index of the oldest page currently shown; updateView sets it back to 0.
	 */
	private int mIndex;		   // 对应于当前是第几页
	public ChatAdapter mAdapter;// 适配器
	/**
	 * onResume opens the share dialog only while this is false; it is public, so other code can
	 * set it.
	 */
	public boolean shareSend=false;// 是否分享？
	/**
	 * Set after a forwarded message has been offered, so later resumes don't offer it again.
	 */
	public boolean forwardSend=false;// 消息转发？
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the intent fields are read before updateRecent uses them, initView
		// creates btnLoadMore before initData hides it, and the connection thread is started last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chatting);
		isMuc = getIntent().getBooleanExtra("muc", false);
		isFeedBack = getIntent().getBooleanExtra("feedback", false); // 默认false
		mChatable = (TextView) findViewById(R.id.tv_chatable);
		mText = (TextView) findViewById(R.id.cancel_send);
		mTextTv = (TextView) findViewById(R.id.cancel_send_s);
		// Started here and stopped in onDestroy, so the audio service lives as long as this
		// screen.
		startService(new Intent(this, AudioPlayService.class));
		mAccountId = getIntent().getLongExtra("account_id", 0);
		mAddLayout = (LinearLayout) findViewById(R.id.layout_chat_add_items);
		friendAccount = (NYXUser) getIntent().getSerializableExtra("nyx_account");
		updateRecent();
		mChatable.setVisibility(View.GONE);
		findViewById(R.id.back_chatting).setOnClickListener(this);
		if (isMuc) {
			mChatable.setText(getString(R.string.text_qun));
		}
		if (isMuc) {
			mChatable.setText(getString(R.string.text_qun));
			findViewById(R.id.button_info).setVisibility(View.VISIBLE);
			findViewById(R.id.button_info).setOnClickListener(this);
		}
		// initListener creates record, which handler cases 5 and 100 need; those events arrive
		// only after the recorder has been started from the talk button.
		initView();
		initData();
		initListener();
		messageUtil = new MessageUtil();
		// 建立连接
		new Thread(runnable).start();
	}

	/**
	 * Runs on the background thread. Any exception from the connection lookup leaves mConnection
	 * null, and then nothing is sent. For a group, the presence goes out only when the group has
	 * no stored record or is not marked read, and only then is mInit set.
	 */
	public void initConn() {
		if (!mInit) {
			try {
				mConnection = XMPPConnLogic.getInstance().getConnection(null);
			} catch (XMPPException e) {
			} catch (Exception e) {
			}
			if (mConnection != null&&isMuc) {
				// 发送一个群组的presence,希望服务器能够回传我们的消息
				OrgPresence orgPresence = new OrgPresence(Presence.Type.available);
			 	// friendAccount must be non-null here for group chats.
			 	orgPresence.longNo = friendAccount.long_no;
				orgPresence.maxHistory = 9;
				NYXUser org=RecentHelper.findOrg(friendAccount.long_no);
				// 群组未记录或未读时才发送
				if (org==null||!org.isRead)  {
					mConnection.sendPacket(orgPresence);
					mInit = true;
					// 更新当前聊天室请求状态
					RecentHelper.updateOrg(org);
				}
			}
		}
	}

	/**
	 * 更新最近聊天表
	 */
	private void updateRecent() {
		// Looks up the stored recent entry by peer id and chat kind. When one exists, its unread
		// count is passed to ChatUtils.lower, and its history replaces an empty one from the
		// intent. The entry is then saved again with type 2 for a group or 1 for a single chat.
		NYXUser dbUser = RecentHelper.findRecent(mAccountId, isMuc);
		if (friendAccount != null) {
			// Holds the open chatter's long_no app-wide while this screen exists; onDestroy sets
			// it back to 0.
			DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO = friendAccount.long_no;
			// Cleared before saveRecent, so the saved record shows no unread messages.
			friendAccount.un_read_count = 0;
			if (dbUser != null) {
				ChatUtils.lower(dbUser.un_read_count);
				if (friendAccount.chatMessages == null
						|| friendAccount.chatMessages.isEmpty()) {
					friendAccount.chatMessages = dbUser.chatMessages;
				}
				Log.i("IM", "account type = " + friendAccount.account_type);
				int msg_type = (isMuc ? 2 : 1);
				RecentHelper.saveRecent(friendAccount, msg_type);
			}
		}
	}

	/**
     * 消息处理
     */
    private void processReceive( Intent intent ) {
    	// Accepts the single-chat action only when isMuc is false, and the group action only when
    	// it is true. A message is kept only when its sender's muc_message equals
    	// friendAccount.long_no as a string.
    	String action = intent.getAction();
    	if(("dovebox_action_receive_new_message".equals(action) && !isMuc)||(isMuc&&"dovebox_action_receive_new_muc_message".equals(action))) {
    		chatMsg = ( ChatMessage )intent.getSerializableExtra( "new_message" );
            if(chatMsg.getFromUser().muc_message.equals(String.valueOf(friendAccount.long_no))) {
            	// Received messages become type 110, except those already marked 111 as the user's
            	// own.
            	if (chatMsg.getMsgType() != 111) {
            		chatMsg.setMsgType(110);
                 }
            	// 群组消息中没有名字,从成员列表中为这条消息重新设置发送的用户
            	if (chatMsg.getFromUser().name==null||chatMsg.getFromUser().name.equals("")) {
	            	if (members==null) {
	            		members=new ArrayList<NYXUser>();
	            	}
					// The loop does not stop at the first match, so the last member with the same
					// long_no wins. With no member list yet received, the list is empty and the
					// name stays blank.
					for (NYXUser user : members) {
						if (chatMsg.getFromUser().long_no==user.long_no) {
							chatMsg.setFromUser(user);
						}
					} 
				}
            	if (!isMuc) {
            		// The sound plays only for single chats, and the player releases itself when
            		// playback completes.
            		MediaPlayer mp = MediaPlayer.create(this, R.raw.msg_in);
            		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            			public void onCompletion(MediaPlayer mp) {
            				mp.release();
            			}
            		});
    				mp.start();
				}
            	// The message goes through handler what 2 to updateView, which appends it to the
            	// history and repaginates.
            	msgs.add(chatMsg);
            	Message msg = Message.obtain();
            	msg.obj = chatMsg;
            	msg.what = 2;
            	handler.sendMessage(msg);
    		}
        }else if ("dovebox_action_orga_members".equals(action)) {
        	members = (ArrayList<NYXUser>) intent.getSerializableExtra("members");
        }else if ("dovebox_action_not_friend".equals(action)) {
            // A missing error_code defaults to 0x1ff. 0x200 marks the newest shown message as
            // not-a-friend and 0x1ff marks it as blacklisted; both need a non-empty adapter. Other
            // codes change nothing but still trigger a redraw.
            switch (intent.getIntExtra("error_code", 0x1ff)) {
                case 0x200: {
                    if (mAdapter.getCount()!=0) {
                    	 mAdapter.getChatMessages().get(mAdapter.getCount()-1).notFriend=true;
					}
                    break;
                }
                case 0x1ff: {
                	if (mAdapter.getCount()!=0) {
                		mAdapter.getChatMessages().get(mAdapter.getCount()-1).isblack=true;
					}
                    break;
                }
            }
            mAdapter.notifyDataChanged();
        }
    	// Every processed intent, whatever its action, is removed as a sticky broadcast so it is
    	// not delivered again.
    	removeStickyBroadcast(intent);
    }

	/**
	 * 初始化视图
	 */
	private void initView() {
		lvChattingList = (ListView) findViewById(R.id.chatting_list);
		lvChattingList.setLayoutAnimation(AnimationUtil.getAnimationController());
		// The load-more header is added here, before initData calls setAdapter, so the list shows
		// it above the first message.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_lvheader, null);
		btnLoadMore = (TextView) layout.findViewById(R.id.btn_load_more);
		btnLoadMore.setOnClickListener(this);
		lvChattingList.addHeaderView(layout);
		if (isFeedBack) { // 反馈
			EditText et = (EditText) findViewById(R.id.edit_text_message_in);
			// For feedback chats, the cursor is put at the end of any text already in the input
			// box.
			et.setSelection(et.getText().length());
		}
	}

	private void initData() {
		// Pages the stored history and shows page 0, the newest 20 or fewer. The load-more header
		// is hidden when there is at most one page; divideNum stays 0 for 20 or fewer messages,
		// which passes that test.
		List<ChatMessage> chatMessages = null;
		if (friendAccount != null) {
			chatMessages = friendAccount.chatMessages;
		}
		if (chatMessages == null) {
			chatMessages = new ArrayList<ChatMessage>();
			// Stored back on friendAccount so updateView has a list to append to.
			friendAccount.chatMessages = chatMessages;
		}
		hmMsgs = divideMsgs(chatMessages);
		if (divideNum <= 1) {
			btnLoadMore.setVisibility(View.GONE);
		}
		// With 20 or fewer messages, page 0 is the same list object as friendAccount.chatMessages,
		// because divideMsgs stores the list itself.
		mAdapter = new ChatAdapter(this, this, hmMsgs.get(0), friendAccount,
				lvChattingList);
		lvChattingList.setAdapter(mAdapter);

		((TextView) findViewById(R.id.talk_to_name)).setText(!isMuc ? friendAccount.name
				: (friendAccount.name + getResources().getString(
						R.string.text_orga)));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onStart() {
		// Registered on the first start only, so that it stays until onDestroy unregisters it.
		if (!mRegistered) {
			// The members action is added only for group chats; both registration branches use the
			// same receiver.
			IntentFilter filter = new IntentFilter();
			filter.addAction("dovebox_action_receive_new_message");
			filter.addAction("dovebox_action_receive_new_muc_message");
			filter.addAction("dovebox_action_not_friend");
			if (isMuc) {
				filter.addAction("dovebox_action_orga_members");
				registerReceiver(receiver, filter);
			} else {
				registerReceiver(receiver, filter);
			}
			mRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Each resume closes any open dialog and the attachment menu.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (findViewById(R.id.layout_chat_add_items).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_chat_add_items).setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(
					R.drawable.btn_style_other_add_bg);
		}
		Intent i = getIntent();

		Content content = (Content) i.getSerializableExtra("share_content");
		ChatMessage forMessage = (ChatMessage) i.getSerializableExtra("forward");
		// The share dialog is shown on every resume until shareSend becomes true.
		if (content != null&&!shareSend) {
			// 分享链接
			IMDialogUtil.createShareDialog(this, content);
		}
		if (forMessage!=null&&!forwardSend) {
			// 消息转发
			forMessage.setMsgType(111);
			reSendMessage(forMessage, 1);
			i.getExtras().putSerializable("forward", null);
			forwardSend=true;
		}
		super.onResume();
	}

	private void initListener() {
		lvChattingList.setFocusable(true);
		lvChattingList.setFocusableInTouchMode(true);
		// Touching the list closes the attachment menu and the keyboard. It returns false so the
		// list still scrolls and handles clicks.
		lvChattingList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAddMenu();
				ChatUtils.hideInputKeyboard(ChattingActivity.this);
				return false;
			}
		});

		findViewById(R.id.edit_text_message_in).setOnKeyListener(this);
		findViewById(R.id.edit_text_message_in).setOnClickListener(this);
		mTalk = (ImageView) findViewById(R.id.iv_talk);
		findViewById(R.id.edit_text_message_in)
				.setOnFocusChangeListener(this);
		findViewById(R.id.button_mode).setOnClickListener(this);
		findViewById(R.id.button_send).setOnClickListener(this);
		findViewById(R.id.button_add_other).setOnClickListener(this);
		findViewById(R.id.button_add_img).setOnClickListener(this);
		findViewById(R.id.button_add_video).setOnClickListener(this);
		findViewById(R.id.button_add_contact_card).setOnClickListener(this);
		findViewById(R.id.button_add_location).setOnClickListener(this);
		findViewById(R.id.button_hold_to_talk).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onTalkBtnTouch(v, event);
					}

				});
		// record is given handler, so its level and timeout events arrive as what 5 and 100.
		record = new RecordUtils(this, handler);
	}

	/**
	 * Returns true for every action, so the button receives the whole gesture. ACTION_DOWN
	 * remembers y and starts recording. ACTION_UP, when time has not run out, discards the
	 * recording if the finger moved more than MAX_Y and sends it otherwise. For example, down at
	 * y=300 and up at 150 moves 150 and cancels, while up at 250 moves 50 and sends. ACTION_MOVE
	 * only switches the hint.
	 */
	private boolean onTalkBtnTouch(View v, MotionEvent event) {
		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN: // 按下了
			mDownLocationY = event.getY();
			v.setBackgroundResource(R.drawable.cha_dialog_box);
			((TextView) v).setText(R.string.text_loose_to_send);
			timeout = false;
			mTalk.setBackgroundResource(R.drawable.pls_talks);
			mTalk.setVisibility(View.VISIBLE);
			record.start();
			break;
		case MotionEvent.ACTION_UP: // 抬起
			v.setBackgroundResource(R.drawable.bg_btn_hold_to_talk_normal);
			((TextView) v).setText(R.string.text_hold_to_talk);
			if (!timeout) {
				if (Math.abs(mDownLocationY - event.getY()) > MAX_Y) {
					// 取消删除
					record.recordOver(false);
					Toast
							.makeText(this, R.string.text_canceled,
									Toast.LENGTH_SHORT).show();
				} else {
					// 发送
					record.recordOver(true);
				}
				findViewById(R.id.recorder_ring).setVisibility(View.GONE);
				mTextTv.setVisibility(View.GONE);
				mTalk.setVisibility(View.GONE);
			}
			break;
		case MotionEvent.ACTION_MOVE: // 移动,非取消的界面就不需要更新
			if (!timeout) {

				// Past the cancel distance, the hint and icon change and all level bars are
				// hidden.
				if (Math.abs(mDownLocationY - event.getY()) > MAX_Y) {
					mTextTv.setText(R.string.text_move_cancelsend);
					mTextTv.setVisibility(View.VISIBLE);
					mTalk.setBackgroundResource(R.drawable.move_up);
					mTalk.setVisibility(View.VISIBLE);
					findViewById(R.id.change_telk).setVisibility(View.GONE);

					findViewById(R.id.change_telk_one).setVisibility(View.GONE);
					findViewById(R.id.change_telk_two).setVisibility(View.GONE);
					findViewById(R.id.change_telk_three).setVisibility(
							View.GONE);
					findViewById(R.id.change_telk_four).setVisibility(View.GONE);
					findViewById(R.id.change_telk_five).setVisibility(View.GONE);
					findViewById(R.id.change_telk_six).setVisibility(View.GONE);
					findViewById(R.id.change_telk_seven).setVisibility(
							View.GONE);
					findViewById(R.id.change_telk_eight).setVisibility(
							View.GONE);
				} else {
					mTextTv.setText(R.string.cancel_send);
					mTextTv.setVisibility(View.VISIBLE);
					mTalk.setBackgroundResource(R.drawable.pls_talks);
					mTalk.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

		return true;
	}

	/**
	 * 隐藏输入菜单
	 */
	private void hideAddMenu() {
		// The slide-out animation is started before the menu is set to GONE; the button also gets
		// its plain background back.
		if (mAddLayout.getVisibility() == View.VISIBLE) {
			mAddLayout.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			mAddLayout.setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(
					R.drawable.btn_style_other_add_bg);
		}
	}

	@Override
	public void finish() {
		// Reports RESULT_OK to the caller and slides the screen out to the right.
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_info:
			bundle = new Bundle();
			bundle.putLong(
								"long_no",
									friendAccount.long_no);
			// The members screen is opened with request code 5.
			Start.start(this, MembersActivity.class, bundle, 5,
					com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
			break;
		case R.id.back_chatting:
			ChatUtils.hideInputKeyboard(this);
			finish();
			break;

		case R.id.button_add_other: // 弹出更多
			ChatUtils.showOrHideAddMenu(this, mAddLayout);
			ChatUtils.hideInputKeyboard(this);
			// The button takes the focus, so the text box loses it.
			v.requestFocus();
			break;

		case R.id.button_mode: // 切换语音 / 文本输入
			if (mInputMode == 101) { // 文本
				// -> 变为按住说话
				v.setBackgroundResource(R.drawable.chat_mode_msg_button_bg);
				findViewById(R.id.layout_text_input).setVisibility(View.GONE);
				findViewById(R.id.button_hold_to_talk).setVisibility(
						View.VISIBLE);
				mInputMode = 102;
			} else { // 按住说话 -> 文本
				v.setBackgroundResource(R.drawable.chat_mode_voice_button_bg);
				findViewById(R.id.layout_text_input).setVisibility(
						View.VISIBLE);
				findViewById(R.id.button_hold_to_talk).setVisibility(View.GONE);
				mInputMode = 101;
			}

			hideAddMenu();
			v.requestFocus();
			ChatUtils.hideInputKeyboard(this);
			break;

		case R.id.edit_text_message_in:
			hideAddMenu();
			break;

		case R.id.button_send: // 发送文本消息
			sendTextMsg();
			break;

		case R.id.button_add_img: // 加入图像
			// onCreateDialog does not handle id 2048 and passes it to AttachImageActivity; a
			// picked image comes back through onAttachImage or onActivityResult case 1.
			showDialog(2048);
			break;

		case R.id.button_add_video: // 添加视频
			IMDialogUtil.createVideoDialog(this);
			break;

		case R.id.button_add_contact_card:// 添加联系人名片
			bundle = new Bundle();
			// The friend list returns the chosen user under "card" with request code 4, which
			// onActivityResult case 4 handles.
			bundle.putInt("card_pick", 4);
			Start.start(this, FriendListActivity.class, bundle, 4,
					com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
			break;

		case R.id.button_add_location:
			// Both branches open the same map screen; the picked location returns with request
			// code 5.
			switch (BaseApplication.getMapType()) {
			case MAP_ABC:
				Start.start(this, IMMapActivity.class, bundle, 5,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;

			default:
				Start.start(this, IMMapActivity.class, bundle, 5,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			}

			break;
		case R.id.btn_load_more:
			// Rebuilds the pages and joins the pages from mIndex down to 0, so the list stays
			// chronological. For example, 45 messages give 3 pages: the first click shows pages 1
			// and 0 (40 messages), the second shows all 45 and hides the button.
			mIndex++;
			if (mIndex < divideNum) {
				// 重新分页,以显示到上次的显示位置
				hmMsgs = divideMsgs(friendAccount.chatMessages);
				msgs = new ArrayList<ChatMessage>();
				for (int i = mIndex; i >= 0; i--) {
					msgs.addAll(hmMsgs.get(i));
				}
				// NORMAL transcript mode stops the list jumping to the bottom when the longer list
				// is set.
				lvChattingList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				mAdapter.setChatMessages(msgs);
				mAdapter.notifyDataChanged();
				// Posted so the selection is applied after the list has taken the new data; with
				// 40 shown and mIndex 1, it selects position 40 - 19 = 21.
				lvChattingList.post(new Runnable() {
					@Override
					public void run() {
						lvChattingList.setSelection(mAdapter.getCount()
								- mIndex * 19);
					}
				});
				if (mIndex == divideNum - 1) {
					btnLoadMore.setVisibility(View.GONE);
				}
			} else {
				btnLoadMore.setVisibility(View.GONE);
			}
			break;
		}
	}

	// 提取文本信息，并发送
	private void sendTextMsg() {
		// 从文本框取出消息内容
		String content = ((EditText) findViewById(R.id.edit_text_message_in))
				.getText().toString()
				.trim();
		ChatMessage message = new ChatMessage();
		// Empty input gives a shake, a toast and a 500 ms vibration, and nothing is appended.
		if (content == null || content.trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);// 加载动画资源文件
			findViewById(R.id.edit_text_message_in).startAnimation(shake); // 给组件播放动画效果
			Toast
					.makeText(this, R.string.alert_content_empty,
							Toast.LENGTH_SHORT).show();
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 获取系统震动服务
			vibrator.vibrate(500); // 震动500ms

		} else {
			((EditText) findViewById(R.id.edit_text_message_in)).setText("");
			message.setMsgText(content);
			message.setMsgMode(101);
			message.setMsgType(111);
			message.setTime(System.currentTimeMillis());
			updateView(message);
		}
	}

	/**
	 * 删除数据
	 */
	public void deleteMessage(ChatMessage msg) {
		// Only removes the message from the history; the pages and adapter are not refreshed here.
		friendAccount.chatMessages.remove(msg);
	}

	/**
     * 更新消息的加载状态
     */
    public void updateMessage( ) {
    	// Clears the status of the message just before the newest one, and only when there are at
    	// least two.
    	if (friendAccount.chatMessages!=null&&friendAccount.chatMessages.size()>1) {
    		friendAccount.chatMessages.get(friendAccount.chatMessages.size()-2).setStatus(false);
		}
       
    }

	/**
	 * 消息发送
	 * 
	 * @param message
	 * @param mode 0 重新发送, 1 转发
	 */
	public void reSendMessage(final ChatMessage message, final int mode) {
		
		DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// On resend, the old copy is removed first, so the message is re-added at the end
				// by updateView.
				if (mode == 0) {
					// 重新发送,删除之前的再重发
					friendAccount.chatMessages.remove(message);
				}
				String localPath = message.getLocalPath();
				// On forward, the network URL is sent in place of the local path. The local path
				// is put back before updateView, so the local copy keeps showing the local file.
				if (mode == 1) {
					// 转发时使用网络路径
					message.setLocalPath(message.getMultiUrl());
				}

				messageUtil.sendMessage(message, isMuc, friendAccount);
				message.setLocalPath(localPath);
				updateView(message);

			}
		};
		DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		};

		// Mode 0 asks to resend and mode 1 asks to forward; any other mode shows no dialog and
		// sends nothing.
		switch (mode) {
		case 0:
			IMDialogUtil.reSendDialog(this, positiveButtonClickListener,
					negativeButtonClickListener);
			break;
		case 1:
			IMDialogUtil.forwardDialog(this, positiveButtonClickListener,
					negativeButtonClickListener);
			break;

		default:
			break;
		}
	}

	/**
	 * 按下返回键
	 */
	@Override
	public void onBackPressed() {
		// With the attachment menu open, back only closes it; otherwise the screen closes with a
		// slide-out.
		if (findViewById(R.id.layout_chat_add_items).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_chat_add_items).setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(
					R.drawable.btn_style_other_add_bg);
		} else {
			super.onBackPressed();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left,
					com.l99.R.anim.slide_out_to_right);
		}
	}

	@Override
	// 名片来自好友列表
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Image and video results go through handler what
		// 1000; card and location messages are sent right away and then appended.
		if (resultCode == RESULT_OK) {
			ChatMessage message = new ChatMessage();
			message.setTime(System.currentTimeMillis());
			switch (requestCode) {
			case 1:
				Uri selectedImage = data.getData();
				message.setMsgText("[lxattach_image]");
				message.setMsgType(111);
				multiFilePath = SystemSupport.getRealPathFromURI(this,
						selectedImage);

				// 查看文件类型
				if (determine(multiFilePath)) {
					message.setMsgMode(104);

				} else {
					Toast.makeText(this, R.string.alert_error_image,
							Toast.LENGTH_SHORT).show();
					break;
				}
				message.setLocalPath(multiFilePath);
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = message;
				handler.sendMessage(msg);

				break;

			case 2:
				message.setMsgText("[lxattach_video]");

				if (data != null) {
					try {
						multiFilePath = data.getStringExtra("video_path");
						boolean isPortrait = data.getBooleanExtra(
								"video_rotate", false);
						message.setMsgMode(103);
						message.setMsgType(111);
						String videoImagePath = VideoUtil.getThumbnailImage(
								multiFilePath, isPortrait);
						message.setVideoThumbnailLocalPath(videoImagePath);
						// A recorded video gets fixed sizes: 240x320 when the "video_rotate" extra
						// is true, 320x240 otherwise.
						if (isPortrait) {
							message.setWidth(240);
							message.setHeight(320);
						} else {
							message.setWidth(320);
							message.setHeight(240);
						}
						message.setDuration(data.getLongExtra("duration", 0));
						message.setLocalPath(multiFilePath);
						Message msg1 = new Message();
						msg1.what = 1000;
						msg1.obj = message;
						handler.sendMessage(msg1);
					} catch (Exception e) {
						// Any failure while preparing the recorded video shows the not-a-video
						// dialog.
						showDialog(12121);
					}
				}
				break;
			case 3:
				try {
					Uri uri = data.getData();
					if (uri != null) {
						message.setMsgText("[lxattach_video]");
						multiFilePath = SystemSupport.getRealPathFromURI(this,
								uri);
						String type = MediaFile.getFileType(multiFilePath).fileType;
						// A picked file must be a video type with a .mp4 or .MP4 ending. If no
						// thumbnail can be made, nothing happens.
						if (MediaFile.isVideoFileType(type)
								&& (multiFilePath.endsWith(".mp4")
										|| multiFilePath.endsWith(".MP4"))) {
							String videoImagePath = VideoUtil
									.getThumbnailImage(multiFilePath, false);
							if (videoImagePath != null) {
								long duration = SysDBUtils
										.queryVideoDuration(multiFilePath);
								// Videos longer than 46 s are refused; for example, 50 000 ms is
								// more than 46 000 and only a toast is shown.
								if (duration > 46 * 1000) {
									Toast
											.makeText(
													this,
													R.string.text_warnning_video_size_over_range,
													Toast.LENGTH_SHORT).show();
									break;
								}
								message.setDuration(duration);
								message.setVideoThumbnailLocalPath(videoImagePath);
								message.setMsgMode(103);
								message.setMsgType(111);
								message.setLocalPath(multiFilePath);
								Message msg1 = new Message();
								msg1.what = 1000;
								msg1.obj = message;
								handler.sendMessage(msg1);
							}
						} else {
							showDialog(12121);
						}
					}

				} catch (Exception e) {
					showDialog(12121);
				}
				break;
			case 4:
				selectedAccount = (NYXUser) data.getSerializableExtra("card");
				message.setMsgMode(105);
				message.setCardAccount(selectedAccount);
				message.setMsgText("[lxattach_card]");
				message.setMsgType(111);

				messageUtil.sendMessage(message, isMuc, friendAccount);
				updateView(message);
				break;
			case 5:
				LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("chat_message_location");
				message.setLocationInfo(locationInfo);
				message.setMsgText("[lxattach_location]");
				message.setMsgMode(106);
				message.setMsgType(111);
				messageUtil.sendMessage(message, isMuc, friendAccount);
				updateView(message);
				findViewById(R.id.layout_chat_add_items).setVisibility(
						View.GONE);
				findViewById(R.id.button_add_other).setBackgroundResource(
						R.drawable.btn_style_other_add_bg);
				break;
			default:
				// Other request codes go to AttachImageActivity.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * @param latestMsg
	 */
	private void updateView(ChatMessage latestMsg) {
		// Tags group messages with chatType 2, appends the message to the history, and stamps
		// outgoing single-chat messages with the current time.
		if (isMuc) {
			latestMsg.chatType = 2;
		}
		//更新最新的数据
		friendAccount.chatMessages.add(latestMsg);
		
		if (latestMsg.getMsgType() == 111
				&& latestMsg.chatType == 1) {
			latestMsg.setTime(System.currentTimeMillis());
		}

		//接收到的多媒体消息,更新本地路径，其他不更新
		if (latestMsg.getMsgType() == 110
				&& (latestMsg.getMsgMode() == 102
						|| latestMsg.getMsgMode() == 104 || latestMsg
						.getMsgMode() == 103)) {
			// Uses ChatMessage.equals to find the entry; the local path is copied only when the
			// match is not at index 0.
			int num = friendAccount.chatMessages.indexOf(latestMsg);
			if (num > 0) {
				friendAccount.chatMessages.get(num).setLocalPath(
						latestMsg.getLocalPath());
			}

		}

		// Repaginates after every addition and shows only the newest page; mIndex is reset, so
		// load-more starts from the top again.
		hmMsgs = divideMsgs(friendAccount.chatMessages);
		mAdapter.setChatMessages(hmMsgs.get(0));
		// Counts the pages even for 20 or fewer messages: 20 gives 1 page and 21 gives 2. The
		// header is only ever made visible here, never hidden.
		divideNum = (int) Math.ceil(friendAccount.chatMessages.size() / 20.0);
		mIndex = 0;
		if (divideNum > 1) {
			btnLoadMore.setVisibility(View.VISIBLE);
		}

		// The redraw runs on the next main-loop turn; ALWAYS_SCROLL mode plus selecting the last
		// position keeps the newest message in view.
		updateViewHandler.sendEmptyMessage(0);
	}
	private Handler updateViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lvChattingList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				mAdapter.notifyDataChanged();
				lvChattingList.setSelection(mAdapter.getCount() - 1);
				findViewById(R.id.edit_text_message_in).setFocusable(true);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		// API results for this screen are received and ignored.
		return new ApiResponseHandler<NYXResponse>() {

			@Override
			public void onResult(int apiCode, byte status,
                                 NYXResponse response) {
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onStart, clears the current-chatter value, stops the
		// audio service, and drops references.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO = 0;
		stopService(new Intent(this, AudioPlayService.class));
		clear();
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hides the keyboard when the text box or another view using this listener loses focus.
		if (!hasFocus) {
			ChatUtils.hideInputKeyboard(this);
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
		// Only when the MessageUtil.mSend flag is set is the recent entry saved with no unread
		// messages, using type 1 for single or 2 for group; the flag is then cleared.
		if (!isMuc) {
			if (MessageUtil.mSend) {
				friendAccount.un_read_count = 0;
				RecentHelper.saveRecent(friendAccount, 1);
				MessageUtil.mSend = false;
			}
		} else {
			if (MessageUtil.mSend) {
				friendAccount.un_read_count = 0;
				RecentHelper.saveRecent(friendAccount, 2);
				MessageUtil.mSend = false;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Dialog 12121 is the not-a-video warning used by the video branches of onActivityResult;
		// other ids go to the superclass.
		case 12121:
			dialog = DialogFactory
					.createDialog(
										this,
										android.R.drawable.ic_dialog_alert,
										R.string.prompt,
										R.string.alert_not_video);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onAttachImage(File imagePath, Bitmap imageBmp) {
		// Called with an image from AttachImageActivity. handler what 1000 later adds type 111 and
		// the dimensions.
		ChatMessage message = new ChatMessage();
		message.setTime(System.currentTimeMillis());
		multiFilePath = imagePath.getAbsolutePath();
		message.setMsgMode(104);
		message.setMsgText("[lxattach_image]");
		message.setLocalPath(multiFilePath);
		Message msg1 = new Message();
		msg1.what = 1000;
		msg1.obj = message;
		handler.sendMessage(msg1);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Enter sends only on key-up, so one press sends once. Returning false leaves the key
			// unconsumed.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				sendTextMsg();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Sends a shared content item right away in mode 107 and appends it to the history.
	 */
	public void shareContent(Content share_content) {
		ChatMessage share_message = new ChatMessage();
		share_message.setContent(share_content);
		share_message.setMsgText("[lxattach_share]");
		share_message.setMsgMode(107);
		share_message.setMsgType(111);
		messageUtil.sendMessage(share_message, isMuc, friendAccount);
		updateView(share_message);
	}

	/**
	 * Reuses the hmMsgs map and numbers pages from the newest. Page i takes indices
	 * size-(i*20+j)-1 for j from 19 down to 0, skipping negative ones. With 45 messages, page 0 is
	 * 25..44, page 1 is 5..24 and page 2 is 0..4.
	 */
	private HashMap<Integer, ArrayList<ChatMessage>> divideMsgs(
			List<ChatMessage> list) {
		if (hmMsgs == null) {
			hmMsgs = new HashMap<Integer, ArrayList<ChatMessage>>();
		}
		if (list.size() > 20) {
			divideNum = (int) Math.ceil(list.size() / 20.0);// 计算需要分的页数
			for (int i = 0; i < divideNum; i++) {
				msgs = new ArrayList<ChatMessage>();
				for (int j = 19; j >= 0; j--) {
					if ((list.size() - (i * 20 + j) - 1) >= 0) {
						msgs.add(list.get(list.size() - (i * 20 + j) - 1));
					}
				}
				hmMsgs.put(i, msgs);
			}
		} else {
			// With 20 or fewer messages, the list itself becomes page 0; it must be an ArrayList
			// for this cast.
			hmMsgs.put(0, (ArrayList<ChatMessage>) list);
		}

		return hmMsgs;
	}

	/**
	 * 释放资源
	 */
	private void clear() {
		// Drops references in onDestroy, after the receiver has been unregistered.
		hmMsgs = null;
		members = null;
		mConnection = null;
		mAdapter = null;
	}
	
	
}
