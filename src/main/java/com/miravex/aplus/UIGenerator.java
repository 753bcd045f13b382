/*
 * Static factories that build plain text views and configured edit texts for screens that add
 * their views in code.
 */
package com.miravex.aplus;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

// Builds the views that the screens add to their layouts in code
public class UIGenerator {

	public static TextView generateTextView(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		return textView;
	}

	public static EditText generateEditText(Context context, boolean multiLine, boolean numeric,
			String hint, String text, boolean password) {
		EditText editText = new EditText(context);
		// Flags are ORed onto the class: multiLine=true, numeric=false, password=false gives
		// TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE.
		int type = numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
		if (multiLine) {
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		if (password) {
			type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		editText.setInputType(type);
		editText.setHint(hint);
		// The hint shows only while the text is empty.
		editText.setText(text);
		return editText;
	}
}
