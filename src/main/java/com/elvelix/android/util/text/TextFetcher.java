/*
 * Downloads the text at a URL, decodes it with the given charset name, and returns it as one
 * string.
 */
package com.elvelix.android.util.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class TextFetcher
{
	public static String fetch(URL url, String encoding) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try
		{
			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), encoding));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// readLine strips line terminators and lines are joined with no separator, so
				// "a\nb" comes back as "ab".
				buffer.append(line);
			}
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
		return buffer.toString();
	}
}
