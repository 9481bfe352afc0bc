/*
 * On click, moves focus to the clicked view so that whichever view had focus loses it. It then
 * finishes TweetActivity with result code 6.
 */
package com.telvinex.masm;

import android.view.View;

final class TweetCancelClickListener
implements View.OnClickListener
{
	final TweetActivity activity;
	TweetCancelClickListener(TweetActivity _activity) {
		this.activity = _activity;
	}
	public final void onClick(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		activity.setResult(6);
		activity.finish();
	}
}
