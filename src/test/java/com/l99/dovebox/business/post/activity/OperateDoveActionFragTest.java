/*
 * Hosts OperateDoveActionFrag in a plain FragmentActivity on the back stack and sends a reply to a
 * comment. It checks both the fragment's own outcome and the server's record. The fragment leaves
 * the back stack once the reply is accepted, so the test waits for an empty stack. It then reads
 * post 28 back with request 201 and expects its note count to go from two to three. The server is
 * started here and stopped at the end rather than by a rule.
 */
package com.l99.dovebox.business.post.activity;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.startServer;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.stub.StandInServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperateDoveActionFragTest {
	@Test
	public void sendsAReplyThatTheServerKeeps() throws Exception {
		startServer();
		signIn(100001, 1001, null, PW);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Bundle args = new Bundle();
		// Type 20 together with a comment id makes this a reply to that comment.
		args.putInt("operate_dove_type", 20);
		args.putLong("comment_id", 9006); // 小红's reply on post 28, which has two
		OperateDoveActionFrag frag = new OperateDoveActionFrag();
		frag.setArguments(args);
		// The fragment goes on the back stack so that its closing shows as the entry count
		// dropping to zero.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).addToBackStack(null).commit();
		// A commit is asynchronous; executing it now makes the fragment's views findable below.
		a.getSupportFragmentManager().executePendingTransactions();
		((EditText) a.findViewById(R.id.operate_dove_edit)).setText("谢谢");
		a.findViewById(R.id.operate_dove_send).performClick();

		// The reply is sent off the main thread, and the empty back stack is the sign it
		// succeeded.
		waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		Response[] post = new Response[1];
		DoveboxClient.requestSync(a, null, 201, (api, status, r) -> post[0] = r,
				Collections.<ApiParam<?>>singletonList(new ApiParam<Long>("dashboard_id", 28L)));
		waitFor(() -> post[0] != null);
		// Two notes before plus this reply gives 3.
		assertEquals(3, post[0].data.dashboards.get(0).notes_num);
		StandInServer.stop();
	}
}
