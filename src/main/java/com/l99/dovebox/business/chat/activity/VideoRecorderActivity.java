/*
 * Drives one MediaRecorder through a single start and stop, where a null mRecorder means idle and
 * onClick picks start or stop by that test. start builds the output path, reads the orientation,
 * configures and starts the recorder, then runs the on-screen clock from the elapsedRealtime base
 * that stop later uses to measure duration. stop can be reached from a second press, from the
 * recorder's max-duration info or from onPause. It always releases the recorder and finishes the
 * activity, and sets a result only when a video was taken.
 */
package com.l99.dovebox.business.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

/**
 * Records a chat video (45 s at most) with the camera. The first press starts, the second stops and returns
 * video_path, video_rotate (taken upright) and duration (ms).
 */
public class VideoRecorderActivity extends Activity implements View.OnClickListener, MediaRecorder.OnInfoListener {
	private MediaRecorder mRecorder;
	private String mPath;
	private long mStart;
	private boolean mPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_recorder);
		findViewById(R.id.video_record).setOnClickListener(this);
		// On API 23 and later, camera and microphone are requested at run time with request code
		// 0.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (mRecorder == null) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		// The file name is the current time in milliseconds, so each take gets a new file in the
		// app's video folder.
		mPath = DoveboxApp.getInstance().getSaveVideoPath() + System.currentTimeMillis() + ".mp4";
		// Read once at start; the same value sets both the orientation hint and the video_rotate
		// result.
		mPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs its sources first, then the output format, then encoders, size
			// and file, and only then prepare and start. Calling these out of order throws, which
			// lands in the catch below.
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoSize(320, 240);
			// A 90 degree hint marks a portrait take, so players show it upright.
			mRecorder.setOrientationHint(mPortrait ? 90 : 0);
			// At 45 000 ms the recorder stops itself and reports MAX_DURATION_REACHED to onInfo.
			mRecorder.setMaxDuration(45 * 1000);
			mRecorder.setOnInfoListener(this);
			mRecorder.setOutputFile(mPath);
			mRecorder.setPreviewDisplay(((SurfaceView) findViewById(R.id.video_preview)).getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Any setup failure releases the recorder and sets it back to null, so the next press
			// tries start again.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// stop measures from this same base, so the duration matches the time shown on the clock.
		mStart = SystemClock.elapsedRealtime();
		Chronometer time = (Chronometer) findViewById(R.id.video_time);
		time.setBase(mStart);
		time.start();
		((Button) findViewById(R.id.video_record)).setText(R.string.video_stop);
	}

	private void stop() {
		// The duration is measured from mStart: a stop 12 500 ms after start gives 12500.
		long duration = SystemClock.elapsedRealtime() - mStart;
		boolean taken = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// nothing recorded yet, or the time limit has stopped it already
			taken = duration >= 45 * 1000;
		}
		// When stop threw, a result is kept only if the 45 s limit was reached. A duration of 45
		// 020 keeps it; one of 300 finishes with no result, so the caller gets RESULT_CANCELED.
		if (taken) {
			setResult(RESULT_OK, new Intent().putExtra("video_path", mPath).putExtra("video_rotate", mPortrait)
					.putExtra("duration", duration));
		}
		// Released in every case and set to null, so onPause does not stop it a second time after
		// finish.
		mRecorder.release();
		mRecorder = null;
		finish();
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			// Reaching the limit ends the take just as a second press would.
			stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen mid-take stops the recording and returns what was recorded, rather
		// than keeping the camera held.
		if (mRecorder != null) {
			stop();
		}
	}
}
