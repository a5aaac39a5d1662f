/*
 * Covers the post screens while signed in as 1001 under the server rule. The screens are editing a
 * text post in EditDoveAction, picking categories and a village in PublishDetailInfo, and the
 * location fixes that feed the village list. post() fetches the user's posts with request 203 and
 * returns the first of type 10. The edit test loads that post, changes it, and reads it back to
 * confirm the server kept the new text and permission. The village tests wait for the list to fill
 * from the server before touching it.
 */
package com.l99.dovebox.business.post.activity;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.widget.*;

import com.l99.android.activities.R;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.data.dao.*;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Village;

import java.util.Collections;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {
	/**
	 * One plain activity serves as the context for requests, intents and the adapter. JUnit builds
	 * a new test instance for each test, so each test gets its own.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Rule
	public final TestRule server = server();

	@Before
	public void setUp() throws Exception {
		signIn(100001, 1001, null, PW);
	}

	/**
	 * Each call asks the server again, so the value reflects what the server holds now.
	 * findFirst().get() throws if no post has type 10.
	 */
	private Dashboard post() throws InterruptedException {
		Response[] mine = new Response[1];
		DoveboxClient.requestSync(host, null, 203, (api, status, response) -> mine[0] = response, null);
		waitFor(() -> mine[0] != null);
		return mine[0].data.dashboards.stream().filter(d -> d.dashboard_type == 10).findFirst().get();
	}

	@Test
	public void anEditedTextPostReachesTheServer() throws Exception {
		Dashboard post = post();
		EditDoveAction edit = Robolectric.buildActivity(EditDoveAction.class,
				new Intent(host, EditDoveAction.class).putExtra("dashboard", post)).setup().get();
		EditText text = edit.findViewById(R.id.layout_edit_dove_action_edit_et);
		TextView permission = edit.findViewById(R.id.layout_edit_dove_action_permission_tv);
		// The editor opens with the post's text and permission label already filled in.
		assertEquals(post.text_content, text.getText().toString());
		assertEquals("公开", permission.getText().toString());
		// Two taps on the bottom bar move the label from 公开 to 仅自己可见, which is saved as permission
		// type 10.
		edit.findViewById(R.id.layout_edit_dove_action_bottom_ll).performClick();
		edit.findViewById(R.id.layout_edit_dove_action_bottom_ll).performClick();
		assertEquals("仅自己可见", permission.getText().toString());

		// Whitespace only is refused: the screen stays open and shows a toast.
		text.setText("  ");
		edit.findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).performClick();
		assertFalse(edit.isFinishing());
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		Dashboard row = post();
		// The timeline adapter now holds row; after saving, that same object is updated in place,
		// which the wait on dashboard_content shows.
		new TimeLineAdapter(host).updateData(Collections.singletonList(row));
		// Surrounding spaces are trimmed, so the saved text is 下雨了.
		text.setText(" 下雨了 ");
		// The activity finishes right away, and the save completes later off the main thread.
		edit.findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).performClick();
		assertTrue(edit.isFinishing());
		waitFor(() -> "下雨了".equals(row.dashboard_content));
		// the outcome stays in the notifications
		assertEquals(1, shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(10, row.permission_type);
		Dashboard saved = post();
		assertEquals("下雨了", saved.text_content);
		assertEquals(10, saved.permission_type);

		// Opened without a dashboard and with "type" 0, saving still finishes the activity.
		edit = Robolectric.buildActivity(EditDoveAction.class, new Intent(host, EditDoveAction.class).putExtra("type", 0)).setup().get();
		((EditText) edit.findViewById(R.id.layout_edit_dove_action_edit_et)).setText("没有鸽子");
		edit.findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void atMostThreeCategoriesArePicked() throws Exception {
		PublishDetailInfo publish = Robolectric.buildActivity(PublishDetailInfo.class).setup().get();
		GridView grid = publish.findViewById(R.id.grid_style);
		waitFor(() -> grid.getAdapter() != null);
		// The grid loads six categories, and the test taps the first four.
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			grid.getAdapter().getView(i, null, grid).performClick();
		// Once the looper settles, three picks are active and the fourth is neither active nor
		// enabled, so the cap is three.
		shadowOf(getMainLooper()).idle();
		assertTrue(grid.getChildAt(2).isActivated());
		assertFalse(grid.getChildAt(3).isActivated() || grid.getChildAt(3).isEnabled());
		publish.findViewById(R.id.confirm).performClick();
		Intent result = shadowOf(publish).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		// Three picks fill the keys up to mPinTypes2; mPinTypes3 is absent, so the refused fourth
		// tap added nothing.
		assertEquals("旅行", ((PinMediaType) result.getSerializableExtra("mPinTypes2")).media_type_name);
		assertFalse(result.hasExtra("mPinTypes3"));
	}

	@Test
	public void theLocationModeReturnsThePickedVillage() throws Exception {
		PublishDetailInfo publish = Robolectric.buildActivity(PublishDetailInfo.class,
				new Intent(host, PublishDetailInfo.class).putExtra("type", 1)).setup().get();
		ListView list = publish.findViewById(R.id.village_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// This picks row 1, the second place near the default location.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		publish.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		// near the default location the stand-in server's places start at 天安门
		assertEquals("南京路步行街", ((Village) shadowOf(publish).getResultIntent().getParcelableExtra("mVillage")).name);
	}

	@Test
	public void thePlacesComeOnceHoweverManyFixesAsk() throws Exception {
		// The stored position is zeroed, so the list can fill only from the fixes below.
		ConfigWrapper.put("l99.com.key_latlng", "{\"lat\":\"0\",\"lng\":\"0\"}"); // none at the start
		PublishDetailInfo publish = Robolectric.buildActivity(PublishDetailInfo.class,
				new Intent(host, PublishDetailInfo.class).putExtra("type", 1)).setup().get();
		ListView list = publish.findViewById(R.id.village_list);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Two identical fixes go to the fragment that acts as LocationListener, and each could
		// start a load.
		for (int i = 0; i < 2; i++)
			((LocationListener) publish.getSupportFragmentManager().findFragmentById(R.id.content_root)).onLocationChanged(fix);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The sleep and idle let any second load land; the count staying at 6 rather than 12 shows
		// the places were fetched once.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals(6, list.getAdapter().getCount());
	}
}
