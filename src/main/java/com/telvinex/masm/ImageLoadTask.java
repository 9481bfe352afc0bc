package com.telvinex.masm;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL given as the first parameter and shows it via the handler.
 */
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
			// Both decoders read the same stream, so the second one sees only what the first left
			// unread.
			final Drawable drawable = Drawable.createFromStream(is, "");
			activity.postImage = BitmapFactory.decodeStream(is);
			handler.post(new ImageLoadedRunnable(this, drawable)); 
			is.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	protected final Object doInBackground(Object... params) {
		Boolean value = downloadImage((String[])params);
		return value;
	}
	protected final void onPostExecute( Object result)
	{
		// Only failure is handled here; success is shown by ImageLoadedRunnable.
		if (!(Boolean)result) {
			activity.progressDialog.hide();
			TweetActivity.showToast(activity, "圖像取得失敗");
		}
	}
}
