/*
 * Fetches text from each URL in the background through TextFetcher, with one shared encoding, then
 * passes the strings, in input order, to a TaskCallback; a URL whose fetch throws leaves a null
 * entry.
 */
package com.elvelix.android.util.text;

import android.os.AsyncTask;

import com.elvelix.android.util.TaskCallback;

import java.io.IOException;
import java.net.URL;

public final class TextLoadTask extends AsyncTask<URL, Integer, Void>
{
	private String[] texts = null;
	private TaskCallback callback = null;
	private String encoding = null;

	public TextLoadTask(TaskCallback callback, String encoding)
	{
		this.callback = callback;
		this.encoding = encoding;
	}

	@Override
	protected Void doInBackground(URL... params)
	{
		final int length = params.length;
		texts = new String[length];
		for (int i = 0; i < length; i++)
		{
			try
			{
				texts[i] = TextFetcher.fetch(params[i], encoding);
				// Counted before this step is done, so progress tops out below 100.
				publishProgress((int) (((float) i / length) * 100));
			}
			catch (IOException e)
			{
				texts[i] = null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (callback != null)
		{
			callback.onResult(getClass(), texts);
		}
	}
}
