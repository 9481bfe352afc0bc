/*
 * Uploads crash dumps as a multipart POST in the background while a horizontal progress dialog is
 * shown, then ends the calling activity with resultCode. startUpload is the only way to create the
 * task, and it executes the task at once. String values in formData become text parts, File values
 * become file parts, and other types are skipped. resultCode starts as RESULT_FIRST_USER. It
 * becomes 2 if the request throws, RESULT_OK after any response whatever its status, or
 * RESULT_CANCELED through onCancel.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public final class MinidumpUploadTask extends AsyncTask
implements SearchManager.OnCancelListener
{

	public Map<String, Object> formData;
	protected Activity activity;
	protected ProgressDialog progressDialog;
	protected String uploadUrl;
	public int resultCode;

	/**
	 * Holds the last exception from sending or from reading the response. Read errors are stored
	 * here without changing resultCode.
	 */
	public Exception error;

	private MinidumpUploadTask(Activity _activity)
	{
		this.activity = _activity;
		resultCode = Activity.RESULT_FIRST_USER;
	}

	public static MinidumpUploadTask startUpload(String uploadUrl, Map<String, Object> formData, Activity activity )
	{
		MinidumpUploadTask uploadTask = new MinidumpUploadTask(activity);
		uploadTask.uploadUrl = uploadUrl;
		uploadTask.formData = formData;
		uploadTask.activity = activity;
		// AsyncTask.execute runs onPreExecute on the calling thread, so startUpload must be called
		// on the UI thread.
		uploadTask.execute(new String[0]);
		return uploadTask;
	}

	private Long uploadFiles()
	{
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter( CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(uploadUrl);
		httppost.setHeader("enctype", "multipart/form-data");

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		for (String key : formData.keySet())
		{
			Object value = formData.get(key);
			if (value instanceof String)
			{
				builder.addTextBody(key, value.toString(), ContentType.TEXT_PLAIN);
			}
			else if (value instanceof File)
			{
				builder.addPart(key, new FileBody((File)value));
			}
		}

		HttpEntity reqEntity = builder.build();
		httppost.setEntity(reqEntity);

		System.out.println("executing request " + httppost.getRequestLine()); 
		HttpEntity resEntity = null;
		HttpResponse response;
		try
		{
			// There are only two progress steps, 1 before the request and 100 after it returns; no
			// byte-level progress is reported.
			publishProgress(new Integer[]{1});
			response = httpclient.execute(httppost);
			publishProgress(new Integer[]{100});
		}
		catch(Exception e)
		{
			error = e;
			resultCode = 2;
			// Neither return value is read by onPostExecute; the outcome travels in resultCode and
			// error.
			return 123L; // ダミーのレスポンス
		}
		resEntity = response.getEntity();
		System.out.println(response.getStatusLine());
		if (resEntity != null) {
			try
			{
				// The body is read into a string and discarded, which drains it before
				// consumeContent.
				EntityUtils.toString(resEntity);
			}
			catch(Exception e)
			{
				error = e;
			}
		}
		if (resEntity != null) {
			try
			{
				resEntity.consumeContent();
			}
			catch(Exception e)
			{
				error = e;
			}
		}
		httpclient.getConnectionManager().shutdown();
		// Reached after any response, so a non-200 status still yields RESULT_OK.
		resultCode = Activity.RESULT_OK;

		return 123L; // ダミーのレスポンス
	}



	@Override
	protected Object doInBackground(Object... params) {
		return uploadFiles();
	}

	public void onCancel()
	{
		// cancel(true) interrupts doInBackground if it is running, and makes AsyncTask call
		// onCancelled on the UI thread instead of onPostExecute.
		this.cancel(true);
		resultCode = Activity.RESULT_CANCELED;
	}
	@Override
	protected void onCancelled()
	{
		progressDialog.dismiss();
		// resultCode is read here, so the activity returns whichever value onCancel or uploadFiles
		// left last.
		activity.setResult(resultCode,null);
		activity.finish();
	}
	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(Object result) {
		progressDialog.dismiss();
		// Runs on the UI thread once uploadFiles returns and returns resultCode to the caller of
		// the activity.
		activity.setResult(resultCode,null);
		activity.finish();

	}

	@Override
	protected void onPreExecute() {

		//ProgressDialogを表示
		progressDialog = new ProgressDialog(activity);
		Resources res = activity.getResources();
		progressDialog.setTitle(res.getString(R.string.please_wait));
		progressDialog.setMessage(res.getString(R.string.uploading_data));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		// A maximum of 100 matches the two values that uploadFiles publishes.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The cast holds because uploadFiles always passes an Integer[] to publishProgress.
		Integer[] progress = (Integer[])values;
		progressDialog.setProgress(progress[0]);
	}
}
