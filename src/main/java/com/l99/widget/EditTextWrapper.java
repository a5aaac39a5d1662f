/*
 * Inflates its layout into itself in the constructor and keeps the EditText it finds by id.
 * getText and setOnEditorActionListener forward to that field.
 */
package com.l99.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.R;

/** A layout holding one EditText (id layout_edit_text); unwrap gives it. */
public class EditTextWrapper extends FrameLayout {
	private final EditText mEditText;

	public EditTextWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root makes the layout's views children of the wrapper, so
		// findViewById below can find the EditText.
		inflate(context, R.layout.layout_edit_text_wrapper, this);
		// If the layout lacks layout_edit_text, the field is null and every forwarding method
		// throws.
		mEditText = (EditText) findViewById(R.id.layout_edit_text);
	}

	public EditText unwrap() {
		return mEditText;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		mEditText.setOnEditorActionListener(listener);
	}
}
