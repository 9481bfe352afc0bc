/*
 * Downloads and decodes images from URLs in the background, then passes the bitmaps, in input
 * order, to a TaskCallback once done; an entry is null when its stream fails to open.
 */
package com.elvelix.android.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elvelix.android.util.TaskCallback;

import java.io.IOException;
import java.net.URL;

public class BitmapLoader extends AsyncTask<URL, Integer, Void>
{
	private Bitmap[] bitmaps = null;
	private TaskCallback callback = null;

	public BitmapLoader(TaskCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(URL... params)
	{
		final int length = params.length;
		bitmaps = new Bitmap[length];
		for (int i = 0; i < length; i++)
		{
			try
			{
				bitmaps[i] = BitmapFactory.decodeStream(params[i].openStream());
				// With 4 URLs this reports 0, 25, 50, 75 and never reaches 100.
				publishProgress((int) (((float) i / length) * 100));
			}
			catch (IOException e)
			{
				bitmaps[i] = null;
			}
		}
		return null;
	}

	@Override protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (callback != null)
		{
			callback.onResult(getClass(), bitmaps);
		}
	}
}
