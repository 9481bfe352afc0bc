/*
 * Runs one HTTP GET off the main thread and hands the response body to a ResultCallback on the
 * main thread. execute takes the URL as its first parameter. doInBackground fetches it, and
 * onPostExecute passes the stored body field, not the returned value, to the callback.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import piwi.tw.inappbilling.util.error.BillingException;

public final class HttpFetchTask extends AsyncTask {
	private Activity activity = null;
	private ResultCallback callback = null;
	private String responseBody = null;

	public HttpFetchTask(Activity activity, ResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	private String fetch(String... elements) {
		try {
			String url = elements[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			this.responseBody = EntityUtils.toString(httpEntity);
			Log.d(this.getClass().getSimpleName(), this.responseBody);
		} catch (Exception e) {
			// Any failure is reported through BillingException, which alerts on the activity and
			// finishes it after OK. The body then stays null, so the callback receives null.
			BillingException.reportError(activity, "setProductDetail", e.getLocalizedMessage());
		}
		return this.responseBody;
	}

	@Override
	protected final Object doInBackground( Object... params ){
		return this.fetch((String) params[0]);
	}

	@Override
	protected final void onPostExecute( Object result ){
		super.onPostExecute(result);
		callback.onResult(this.responseBody);
	}
}
