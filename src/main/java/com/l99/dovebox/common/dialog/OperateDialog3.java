/*
 * A dialog with no title over a layout of four buttons; IDS maps the position constants 0 to 3 to
 * those buttons in order. Callers set up the positions they want with initOperateView and then
 * call showOperate. Positions that are never set up get no click listener.
 */
package com.l99.dovebox.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.cache.ImageLoader;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;

/**
 * Up to four buttons at fixed positions; only the positions given to initOperateView show. A
 * click closes the dialog and calls the listener's method of that position.
 */
public class OperateDialog3 extends Dialog implements View.OnClickListener {
	public static final int mTop = 0;
	public static final int mBottom = 1;
	public static final int mLeftTop = 2;
	public static final int mRightTop = 3;
	private static final int[] IDS = { R.id.operate_top, R.id.operate_bottom, R.id.operate_left_top, R.id.operate_right_top };

	private final IOperateDialogListener mListener;

	public OperateDialog3(Context context, IOperateDialogListener listener) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_operate3);
		setCanceledOnTouchOutside(true);
	}

	/** An avatar button shows the user's photo at photoPath; any other shows icon. A label of 0 shows none. */
	public void initOperateView(int position, boolean isAvatar, String photoPath, int icon, int label) {
		// position must be 0 to 3 (mTop to mRightTop); any other value indexes past IDS and
		// throws.
		View button = findViewById(IDS[position]);
		ImageView image = (ImageView) button.findViewById(R.id.operate_icon);
		// icon is ignored when isAvatar is true, and photoPath is ignored when it is false. The
		// avatar is loaded at size 50.
		if (isAvatar)
			ImageLoader.start(DoveboxAvatar.avatar50(photoPath), image);
		else
			image.setImageResource(icon);
		TextView text = (TextView) button.findViewById(R.id.operate_text);
		if (label != 0)
			text.setText(label);
		else
			text.setVisibility(View.GONE);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
	}

	public void showOperate() {
		show();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback, so a listener that opens another dialog or
		// screen does so with this one already closing.
		dismiss();
		switch (v.getId()) {
		case R.id.operate_top:
			mListener.onTop();
			break;
		case R.id.operate_bottom:
			mListener.onBottom();
			break;
		case R.id.operate_left_top:
			mListener.onLeftTop();
			break;
		case R.id.operate_right_top:
			mListener.onRightTop();
			break;
		}
	}
}
