package com.l99.dovebox;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.stub.StandInServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** What the tests share: the stand-in server, a signed-in user and waits on the main looper. */
public final class TestSupport {
	/** The MD5 of 123456, the seed users' password. */
	public static final String PW = "e10adc3949ba59abbe56e057f20f883e";

	private TestSupport() {
	}

	/** Starts the stand-in server with its seed data. */
	public static void startServer() throws Exception {
		StandInServer.start();
		// reset comes after start so every test sees the same seed data, whatever an earlier test
		// changed.
		StandInServer.reset();
	}

	/** As a rule: the stand-in server, started with its seed data before each test and stopped after it. */
	public static TestRule server() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				startServer();
			}

			@Override
			protected void after() {
				try {
					StandInServer.stop();
				} catch (IOException e) {
					// after() may not throw a checked exception, so the IOException is rethrown
					// unchecked.
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	/** Signs in 小明 (100001, account 1001). */
	public static UserFull signIn() {
		return signIn(100001, 1001, "小明", PW);
	}

	/** Signs in a user with these fields (0 or null: left unset). */
	public static UserFull signIn(long longNo, long accountId, String name, String passwordMd5) {
		UserFull me = new UserFull();
		me.long_no = longNo;
		me.account_id = accountId;
		me.name = name;
		me.password = passwordMd5;
		// Only the app's stored user changes; nothing is sent to the server.
		DoveboxApp.getInstance().setUser(me);
		return me;
	}

	/** Signs in to the chat server (prosody, stubs/prosody) as the app does: long_no and the password's MD5. */
	public static void chatSignIn(long longNo, String passwordMd5) throws XMPPException {
		// Port 5222 on the local host, with localhost as the chat domain.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		c.connect();
		try {
			c.login(String.valueOf(longNo), passwordMd5, "test");
		} finally {
			// Disconnects in finally, so a failed login still closes the connection before the
			// exception leaves.
			c.disconnect();
		}
	}

	/** Idles the main looper until done holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, null);
	}

	/** As waitFor, but each step also runs the main looper's clock 20 ms on. */
	public static void waitWithClock(BooleanSupplier done) throws InterruptedException {
		waitFor(done, Duration.ofMillis(20));
	}

	private static void waitFor(BooleanSupplier done, Duration tick) throws InterruptedException {
		// The deadline is wall-clock time: 10000 ms from the first check.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("still waiting after 10 s");
			// The sleep gives background work time to finish; the looper then runs whatever that
			// work posted.
			Thread.sleep(10);
			// Without a tick only tasks already due run; idleFor also moves the clock, so delayed
			// posts run too.
			if (tick == null)
				shadowOf(getMainLooper()).idle();
			else
				shadowOf(getMainLooper()).idleFor(tick);
		}
	}
}
