/*
 * start prepares a MediaRecorder that writes AMR into the chat folder, then schedules mTick on the
 * handler; mTick reposts itself until the limit. recordOver must follow a start: it cancels the
 * tick, stops and releases the recorder, then either deletes the file or hands the take on. The
 * recorder, path and start time are shared between these steps.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.beans.ChatMessage;

import java.io.File;

/**
 * Records a voice message while the talk button is held. The handler gets message 5 every 200 ms (arg1 the loudest
 * amplitude since the last one, arg2 the seconds recorded), 100 when the time limit is reached, and 1000 with the
 * voice ChatMessage of a take that is sent.
 */
public class RecordUtils {
	/**
	 * At 60 seconds the tick sends 100, and the take's length is capped at 60000 ms.
	 */
	private static final int LIMIT_SECONDS = 60;
	/** The talk indicator's sound level bars of the chat screen, lowest first. */
	private static final int[] BARS = { R.id.change_telk_one, R.id.change_telk_two, R.id.change_telk_three,
			R.id.change_telk_four, R.id.change_telk_five, R.id.change_telk_six, R.id.change_telk_seven,
			R.id.change_telk_eight };

	private final Activity mActivity;
	private final Handler mHandler;
	private MediaRecorder mRecorder;
	private String mPath;
	/**
	 * An elapsedRealtime reading, so changes to the wall clock do not affect durations.
	 */
	private long mStart;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Whole seconds only: 1999 ms since the start gives 1.
			int seconds = (int) ((SystemClock.elapsedRealtime() - mStart) / 1000);
			if (seconds >= LIMIT_SECONDS) {
				// The tick is not posted again, so the limit message is sent once; recording
				// itself goes on until recordOver.
				mHandler.sendEmptyMessage(100);
			} else {
				// getMaxAmplitude returns the peak since its previous call, so each message
				// carries the loudest sample of the last 200 ms.
				mHandler.obtainMessage(5, mRecorder.getMaxAmplitude(), seconds).sendToTarget();
				mHandler.postDelayed(this, 200);
			}
		}
	};

	public RecordUtils(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** Starts a take; nothing happens when the microphone cannot be had. */
	public void start() {
		new File(ChatUtils.CHAT_CACHE_PATH).mkdirs();
		// The current time in milliseconds names the file, giving each take its own.
		mPath = ChatUtils.CHAT_CACHE_PATH + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Any setup failure releases the recorder and leaves mRecorder null, which makes
			// recordOver do nothing.
			mRecorder.release();
			mRecorder = null;
			return;
		}
		// The clock starts only once recording is running.
		mStart = SystemClock.elapsedRealtime();
		mActivity.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
		mHandler.post(mTick);
	}

	/** Ends the take: send hands it to the handler as a voice message, otherwise its file is deleted. */
	public void recordOver(boolean send) {
		// Covers a failed start and a second call for the same take.
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(mTick);
		mActivity.findViewById(R.id.change_telk).setVisibility(View.GONE);
		// For example, a button held for 75 s yields 60000 ms.
		long duration = Math.min(SystemClock.elapsedRealtime() - mStart, LIMIT_SECONDS * 1000L);
		try {
			// throws when the take holds no sound yet
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Such a take is then deleted rather than sent.
			send = false;
		}
		mRecorder.release();
		mRecorder = null;
		if (!send) {
			new File(mPath).delete();
			return;
		}
		ChatMessage message = new ChatMessage();
		message.setMsgMode(102);
		message.setMsgType(111);
		message.setMsgText("[lxattach_audio]");
		message.setLocalPath(mPath);
		message.setDuration(duration);
		message.setTime(System.currentTimeMillis());
		// The handler receives the message as obj; msgType 111 marks it as this user's own.
		mHandler.obtainMessage(1000, message).sendToTarget();
	}

	/** Shows as many level bars as the loudness (0 to 100) calls for, while the indicator is shown. */
	public void showLevel(int level, Activity activity) {
		if (activity.findViewById(R.id.change_telk).getVisibility() != View.VISIBLE) {
			return;
		}
		for (int i = 0; i < BARS.length; i++) {
			// Bar i shows when i*100 < level*8: level 30 gives 240, so bars 0 to 2 show; level 0
			// shows none and level 100 shows all eight.
			activity.findViewById(BARS[i]).setVisibility(i * 100 < level * BARS.length ? View.VISIBLE : View.GONE);
		}
	}
}
