/*
 * Posts a text-only status in the background through the activity's twitter client, using the
 * first StatusUpdate passed to execute. On success it shows a toast, reports true to
 * onTweetFinished and closes the activity. On failure it shows a toast and reports false, leaving
 * the activity open.
 */
package com.telvinex.masm;

import android.os.AsyncTask;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

final class TweetUpdateTask extends AsyncTask {

	final TweetActivity activity;

	TweetUpdateTask(TweetActivity _activity) {
		activity = _activity;
	}
	protected final Object doInBackground(Object... params) {
		return postTweet((StatusUpdate[])params);
	}

	private Boolean postTweet(StatusUpdate... args) {
		Boolean result = false;
		try {
			activity.twitter.updateStatus(args[0]);
			result = true;
		} catch (TwitterException e) {
			e.printStackTrace(); 
		}
		return result;
	}

	protected final void onPostExecute( Object result)
	{
		if ((Boolean)result) {
			TweetActivity.showToast(activity, "Twitter施行完成！");
			TweetActivity.onTweetFinished(activity, true);
			activity.finish();
		}
		else {
			TweetActivity.showToast(activity, "Twitter施行失敗");
			TweetActivity.onTweetFinished(activity, false);
		}
	}
}
