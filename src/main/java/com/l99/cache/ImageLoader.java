/*
 * Each start call records the view's newest url in a shared map and queues a task on a fixed
 * thread pool. The task hashes the url into a cache file name, downloads the file unless it
 * exists, decodes it and posts the bitmap to the main thread. The map is checked before any work
 * and again before display. A shared online flag, guarded by the class lock, makes downloads block
 * until the connectivity receiver sees a network.
 */
package com.l99.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.l99.support.ConnectivitySupport;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads web images into ImageViews on a thread pool. Each image is downloaded once into a file
 * of the cache dir, named by the MD5 of its url. A view shows only the image last asked for it,
 * so recycled list rows never get a stale one. Downloads wait while the device is offline.
 */
public class ImageLoader implements Runnable {
	/**
	 * Weak keys let a view that is gone drop its entry. The map is synchronized because pool
	 * threads read it while the main thread writes.
	 */
	private static final Map<ImageView, String> s_targets = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler s_handler = new Handler(Looper.getMainLooper());
	/**
	 * Not final because setThreadPoolSize replaces it; the default pool has three threads.
	 */
	private static ExecutorService s_executor = Executors.newFixedThreadPool(3);
	private static File s_cacheDir;
	private static boolean s_online = true;

	private final String mUrl;
	private final ImageView mView;

	private ImageLoader(String url, ImageView view) {
		mUrl = url;
		mView = view;
	}

	public static void initialize(Context context) {
		// Must be called before the first task runs, because run builds the file path under
		// s_cacheDir.
		s_cacheDir = context.getCacheDir();
	}

	public static void setThreadPoolSize(int size) {
		// shutdown lets tasks already queued finish on the old pool; later starts use the new one.
		s_executor.shutdown();
		s_executor = Executors.newFixedThreadPool(size);
	}

	public static void startConnectivityMonitor(Context context) {
		// Reads the state once now, because the receiver only hears of later changes.
		updateOnline(context);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateOnline(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static synchronized void updateOnline(Context context) {
		s_online = ConnectivitySupport.getConnectivityState(context) != ConnectivitySupport.NetState.NET_NOT_CONNECT;
		// Wakes every download waiting in download, and each one checks the flag again.
		ImageLoader.class.notifyAll();
	}

	public static void start(String url, ImageView view) {
		// Written before the task is queued. If a view is given url A and then B, A's task finds B
		// in the map and drops out.
		s_targets.put(view, url);
		s_executor.execute(new ImageLoader(url, view));
	}

	private boolean isWanted() {
		return mUrl.equals(s_targets.get(mView));
	}

	@Override
	public void run() {
		try {
			if (!isWanted())
				return;
			// The MD5 digest read as a non-negative hex number; leading zero digits are dropped,
			// which still gives one fixed name per url.
			File file = new File(s_cacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(mUrl.getBytes("UTF-8"))).toString(16));
			if (!file.exists())
				download(file);
			final Bitmap bitmap = BitmapWorkerTask.getInstance().decode(file.getPath());
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the view may have been given another url while this
					// image loaded.
					if (isWanted())
						mView.setImageBitmap(bitmap);
				}
			});
		} catch (Exception e) {
			// Any failure only logs, and the view keeps whatever it showed.
			Log.w("ImageLoader", e);
		}
	}

	private void download(File file) throws Exception {
		synchronized (ImageLoader.class) {
			// The loop re-reads the flag after each wake-up, so a download continues only once the
			// device is online.
			while (!s_online)
				ImageLoader.class.wait();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// The body is written to a .part file and renamed only after it has been read in full, so
		// run never takes a half-written file as cached.
		File part = new File(file.getPath() + ".part");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream; the loop also stops on a 0-byte read.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		part.renameTo(file);
	}
}
