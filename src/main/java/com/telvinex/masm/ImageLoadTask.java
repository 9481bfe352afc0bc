/*
 * Downloads an image for TweetActivity in the background. It opens the first url parameter,
 * decodes the stream into a Drawable, and stores the stream and bitmap on the activity. It then
 * posts an ImageLoadedRunnable to the handler to show the image. The result is true once the
 * stream is closed and false on any exception; onPostExecute hides the dialog and shows a failure
 * toast only when the result is false.
 */
package com.telvinex.masm;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;

final class ImageLoadTask
extends AsyncTask
{
	final TweetActivity activity;
	private final Handler handler;

	ImageLoadTask(TweetActivity _activity, Handler _handler) {
		activity = _activity;
		handler = _handler;
	}
	private Boolean downloadImage(String... stringUrl) {
		Boolean result = false;
		try {
			URL url = new URL(stringUrl[0]);
			InputStream is = url.openStream();
			activity.imageStream = is;
			// The stream is decoded once; the bitmap is the drawable's own.
			final Drawable drawable = Drawable.createFromStream(is, "");
			// The cast expects a BitmapDrawable. A null decode leaves postImage null and still
			// posts the runnable with a null drawable.
			activity.postImage = drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
			handler.post(new ImageLoadedRunnable(this, drawable)); 
			is.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	protected final Object doInBackground(Object... params) {
		return downloadImage((String[])params);
	}
	protected final void onPostExecute( Object result)
	{
		if (!(Boolean)result) {
			activity.progressDialog.hide();
			TweetActivity.showToast(activity, "圖像取得失敗");
		}
	}
}
