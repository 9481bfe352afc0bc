/*
 * Posts a status in the background and attaches the activity's postImage when one is loaded. The
 * bitmap is compressed in memory and given to the first StatusUpdate as media named Gunntama.png
 * before updateStatus is called. Afterwards the progress dialog is hidden. Success sets result 4
 * and finishes the activity; failure shows a toast and sets result 5 without finishing.
 */
package com.telvinex.masm;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

final class TweetWithImageTask
extends AsyncTask
{
	final TweetActivity activity;
	TweetWithImageTask(TweetActivity _activity) {
		activity = _activity;
	}
	protected final Object doInBackground(Object... params) {
		return postTweetWithImage((StatusUpdate[])params);
	}

	private Boolean postTweetWithImage(StatusUpdate... updates) {
		Boolean result = false;
		try {
			if (activity.postImage != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 is ignored.
				activity.postImage.compress(Bitmap.CompressFormat.PNG, 100, os);
				ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
				updates[0].media("Gunntama.png", is);
			}
			activity.twitter.updateStatus(updates[0]);
			result = true;
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return result;
	}
	protected final void onPostExecute( Object result)
	{
		Boolean r = (Boolean)result;
		activity.progressDialog.hide();
		if (r) {
			activity.setResult( 4 );
			activity.finish();
		}
		else
		{
			TweetActivity.showToast(activity, "Twitter施行失敗");
			activity.setResult( 5 );
		}
	}
}
