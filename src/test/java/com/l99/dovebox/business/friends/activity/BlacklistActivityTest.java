package com.l99.dovebox.business.friends.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.stub.StandInServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {
	@Before
	public void start() throws Exception {
		StandInServer.start();
		StandInServer.reset();
	}

	@After
	public void stop() throws Exception {
		StandInServer.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void aBlockedUserIsListed() throws Exception {
		UserFull me = new UserFull();
		me.long_no = 100001;
		me.account_id = 1001;
		me.password = "e10adc3949ba59abbe56e057f20f883e";
		DoveboxApp.getInstance().setUser(me);
		NYXResponse[] block = new NYXResponse[1];
		NYXClient.requestSync(null, 42, (api, status, r) -> block[0] = r, Arrays.<ApiParam<?>>asList(
				new ApiParam<Long>("target_id", 1001L), new ApiParam<Long>("request_id", 1002L), new ApiParam<Integer>("block", 1)));
		await(() -> block[0] != null);

		BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.blacklist_list);
		await(() -> list.getCount() == 1);
		assertEquals("小红", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertEquals("小红", ((UserFull) shadowOf(a).getNextStartedActivity().getSerializableExtra("user")).name);
	}
}
