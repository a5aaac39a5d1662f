/*
 * A fragment whose view shows the target's name, title and avatar above an edit box. Send builds a
 * request from the arguments and the trimmed text, and the result handler either closes the
 * fragment with a toast or reports the error. Both close and a successful send pop the back stack,
 * so the fragment must have been added with addToBackStack.
 */
package com.l99.dovebox.business.post.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.cache.ImageLoader;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a reply, shown over the screen (added to its back stack). Arguments: operate_dove_type 20
 * replies to the comment comment_id (api 504), any other type to the post dashboard_id (api 502);
 * target_name, target_title and target_avatar show what is answered. A sent reply closes it.
 */
public class OperateDoveActionFrag extends BaseFragment<FragmentActivity, DoveboxApp, Response> implements View.OnClickListener {
	private static final int TYPE_REPLY_COMMENT = 20;
	private EditText mEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.layout_operate_dove, container, false);
		((TextView) view.findViewById(R.id.operate_dove_name)).setText(args.getString("target_name"));
		((TextView) view.findViewById(R.id.operate_dove_target)).setText(args.getString("target_title"));
		ImageLoader.start(DoveboxAvatar.avatar50(args.getString("target_avatar")), (ImageView) view.findViewById(R.id.operate_dove_avatar));
		mEdit = (EditText) view.findViewById(R.id.operate_dove_edit);
		view.findViewById(R.id.operate_dove_close).setOnClickListener(this);
		view.findViewById(R.id.operate_dove_send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any click not on close is taken as send, since only the two buttons have this listener.
		if (v.getId() == R.id.operate_dove_close) {
			getFragmentManager().popBackStack();
			return;
		}
		String content = mEdit.getText().toString().trim();
		// Text of only whitespace trims to empty and is refused without a request.
		if (content.length() == 0) {
			Toast.makeText(getActivity(), R.string.reply_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle args = getArguments();
		boolean toComment = args.getInt("operate_dove_type") == TYPE_REPLY_COMMENT;
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
		// The parameter name and the argument read both follow the type: type 20 sends comment_id,
		// while any other type, such as 10, sends dashboard_id. Bundle.getLong gives 0 when the
		// argument is missing.
		params.add(new ApiParam<Long>(toComment ? "comment_id" : "dashboard_id", args.getLong(toComment ? "comment_id" : "dashboard_id")));
		params.add(new ApiParam<String>("content", content));
		DoveboxClient.requestSync(getActivity(), null, toComment ? 504 : 502, mApiResultHandler, params, false, getString(R.string.msg_replying));
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// The answer can arrive after the fragment has left its activity. This check keeps
				// the toast and fragment-manager calls from running without one.
				if (getActivity() == null) {
					return;
				}
				if (status == 1) {
					Toast.makeText(getActivity(), R.string.msg_reply_sucess, Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();
				} else {
					// A missing response is shown as a load failure; otherwise the server's msg is
					// shown.
					Toast.makeText(getActivity(), response == null ? getString(R.string.load_failed) : response.msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
