package com.l99.client;

import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.UrlShortenerClient;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.stub.StandInServer;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.httpclient.WwereClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private Activity activity;

	/**
	 * A handler that records the last status and response; status 9 means onResult has not run
	 * yet, and await polls until that changes.
	 */
	static class Result<T> implements ApiResponseHandler<T> {
		/**
		 * 9 must differ from every status a client reports; the tests see 1 on success, 0 when the
		 * server refuses and -1 when no server answers.
		 */
		int status = 9;
		T response;

		public void onResult(int api, byte status, T response) {
			this.status = status;
			this.response = response;
		}

		Result<T> await() throws InterruptedException {
			waitFor(() -> status != 9);
			return this;
		}
	}

	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Takes alternating names and values, e.g. ("a", 1, "b", 2) gives two parameters; the names
	 * must be Strings, or the cast throws.
	 */
	private static List<ApiParam<?>> params(Object... nameValues) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.add(new ApiParam<Object>((String) nameValues[i], nameValues[i + 1]));
		}
		return params;
	}

	private Result<Response> login(String name, String password) throws Exception {
		Result<Response> r = new Result<Response>();
		DoveboxClient.requestSync(activity, null, 2, r, params("username", name, "password", password, "encrypt_flag", false), false, "登录中");
		return r.await();
	}

	@Test
	public void loginSucceedsOrSaysWhy() throws Exception {
		Result<Response> r = login("100001", "654321");
		// A refused login still reports a response: status 0, with the refusal's code and message.
		assertEquals(0, r.status);
		assertEquals(11002, r.response.code);
		assertEquals("密码错误", r.response.msg);
		assertEquals(11001, login("没有这个人", "123456").response.code);

		r = login("小明", "123456");
		// Once the answer has arrived, the progress dialog shown during login is no longer on
		// screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, r.status);
		assertEquals(100001, r.response.data.user.long_no);
		// The server returns the password as the MD5 that TestSupport.PW also holds.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", r.response.data.user.password);
	}

	@Test
	public void signedInRequestsUntilTheSessionExpires() throws Exception {
		DoveboxApp.getInstance().setUser(login("小明", "123456").response.data.user);
		Set<Long> followers = new HashSet<Long>();
		// 26 followers at 18 per page: page 1 holds 18 and page 2 the remaining 26 - 18 = 8.
		for (int page = 1; page <= 2; page++) {
			Result<Response> r = new Result<Response>();
			DoveboxClient.requestSync(activity, null, 101, r, params("target_id", 1001, "nowpage", page, "limit", 18));
			assertEquals(26, r.await().response.data.number);
			assertEquals(page == 1 ? 18 : 8, r.response.data.users.size());
			// add returns false on a repeat, so no account may appear on both pages.
			r.response.data.users.forEach(u -> assertTrue(followers.add(u.account_id)));
		}

		Result<NYXResponse> nyx = new Result<NYXResponse>();
		NYXClient.requestSync(activity, 79, nyx, params("target_id", 1002, "current_id", 1001));
		assertEquals("小红", nyx.await().response.data.user.name);
		assertEquals(2, nyx.response.data.user.relationship);

		// WwereClient reads the location from this key, so it must be stored before the request.
		ConfigWrapper.put("l99.com.key_latlng", "{\"lat\":\"30.26\",\"lng\":\"120.15\"}");
		Result<com.l99.wwere.data.Response> near = new Result<com.l99.wwere.data.Response>();
		WwereClient.requestSync(activity, 1, near, null);
		assertEquals("西湖", near.await().response.villages.get(0).name);

		// A wrong stored password makes the server treat the session as expired.
		DoveboxApp.getInstance().getUserFull().password = "wrong";
		boolean[] reload = { false };
		Result<Response> r = new Result<Response>();
		DoveboxClient.requestSync(activity, () -> reload[0] = true, 101, r, null, false);
		// Expiry comes back as status 0 with code 10001, and the Runnable passed first is run as
		// well.
		assertEquals(0, r.await().status);
		assertEquals(10001, r.response.code);
		assertTrue(reload[0]);
	}

	@Test
	public void uploadsTheAvatarAndShortensALink() throws Exception {
		DoveboxApp.getInstance().setUser(login("100002", "abc123").response.data.user);
		File image = File.createTempFile("avatar", ".png");
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 });
		Result<Response> r = new Result<Response>();
		DoveboxClient.uploadSync(activity, 9, r, params(), "file", image.getPath(), true, "上传中");
		String path = r.await().response.data.avatar.avatars_path;
		// The stored avatar, fetched through avatar50's URL, must come back byte for byte as
		// uploaded.
		HttpURLConnection c = (HttpURLConnection) new URL(DoveboxAvatar.avatar50(path)).openConnection();
		assertArrayEquals(Files.readAllBytes(image.toPath()), c.getInputStream().readAllBytes());

		String longUrl = "http://www.share.example/view.action?dashboardType=10&dashboardData=7";
		Result<com.google.data.Response> link = new Result<com.google.data.Response>();
		UrlShortenerClient.requestSync(activity, 1, link, params("longUrl", longUrl));
		c = (HttpURLConnection) new URL(link.await().response.id).openConnection();
		// Redirects are not followed so the 301 itself and its Location header can be checked.
		c.setInstanceFollowRedirects(false);
		assertEquals(301, c.getResponseCode());
		assertEquals(longUrl, c.getHeaderField("Location"));
	}

	@Test
	public void noServerGivesNoResponse() throws Exception {
		// With the server gone, the client reports -1 and no response instead of throwing.
		StandInServer.stop();
		Result<Response> r = login("小明", "123456");
		assertEquals(-1, r.status);
		assertNull(r.response);
	}
}
