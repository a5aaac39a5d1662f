/*
 * Each start request releases any player in use and builds a fresh MediaPlayer for the message's
 * source, which prepares in the background. The player starts once prepared and is released on
 * completion, on error or when the service is destroyed, so at most one voice plays at a time.
 */
package com.l99.dovebox.business.chat.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.l99.dovebox.business.chat.beans.ChatMessage;

import java.io.File;

/**
 * Plays the voice message (a ChatMessage) handed in the start intent's extra "message": its file on this device
 * when there is one, else its uploaded copy. A new one stops the one playing; a start without one plays nothing.
 */
public class AudioPlayService extends Service {
	private MediaPlayer mPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ChatMessage message = (ChatMessage) intent.getSerializableExtra("message");
		if (message != null) {
			// Releasing first means a second voice message cuts off the first.
			stop();
			String path = message.getLocalPath();
			// A missing path, or one whose file was removed, falls back to the server address.
			if (path == null || !new File(path).exists()) {
				path = message.getMultiUrl();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(mp -> mp.start());
			mPlayer.setOnCompletionListener(mp -> stop());
			// Returning true marks the error as handled, so the completion listener does not run
			// as well.
			mPlayer.setOnErrorListener((mp, what, extra) -> {
				stop();
				return true;
			});
			try {
				mPlayer.setDataSource(path);
				// Preparing asynchronously keeps a network source from blocking the main thread;
				// playback begins in the prepared listener.
				mPlayer.prepareAsync();
			} catch (Exception e) {
				stop();
			}
		}
		// Not sticky: a killed service is not restarted with a null intent, so the intent read
		// above is always one a caller sent.
		return START_NOT_STICKY;
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
