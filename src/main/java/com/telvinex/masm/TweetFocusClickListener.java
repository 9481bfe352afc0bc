/*
 * On click, moves focus to the clicked view so that whichever view had focus loses it. It then
 * calls TweetActivity.postTweet for the activity.
 */
package com.telvinex.masm;

import android.view.View;

final class TweetFocusClickListener
implements View.OnClickListener
{
	final TweetActivity activity;
	TweetFocusClickListener(TweetActivity _activity) {
		this.activity = _activity;
	}
	public final void onClick(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		TweetActivity.postTweet(activity);
	}
}
