/*
 * Hides the soft keyboard for the view's window when a view in TweetActivity loses focus; gaining
 * focus does nothing.
 */
package com.telvinex.masm;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusChangeHideKeyboardListener
implements View.OnFocusChangeListener
{
	final TweetActivity activity;
	FocusChangeHideKeyboardListener(TweetActivity _activity) {
		activity = _activity;
	}
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE );
			// HIDE_NOT_ALWAYS keeps the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
