/*
 * Downloads the body at a URL into memory, running the request on a helper thread while the
 * calling thread waits for it to end.
 */
package com.l99.dovebox.common.WXShare;

import com.l99.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	/**
	 * The bytes at url, or null when they cannot be fetched. The caller waits; the download runs
	 * on its own thread, since Android refuses network use on the main thread.
	 */
	public static byte[] getHtmlByteArray(final String url) {
		// A one-element array lets the thread hand back its result, because the anonymous class
		// can only read final locals.
		final byte[][] result = new byte[1][];
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows ten seconds to connect and ten seconds for any single read to stall.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					in.close();
					conn.disconnect();
					result[0] = out.toByteArray();
				} catch (Exception e) {
					// Any failure leaves result[0] null, and null is what the caller gets.
					Log.w("Util", e);
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// An interrupted wait returns null without stopping the download thread.
			return null;
		}
		return result[0];
	}
}
