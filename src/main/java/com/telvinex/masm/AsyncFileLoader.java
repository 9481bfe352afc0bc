/*
 * Downloads one URL into a local file on an AsyncTask background thread, exposing progress
 * counters and a success flag through the getters. doInBackground ignores its parameters and runs
 * download. download opens the connection with fixed timeouts, streams the body through a 64 KiB
 * buffer into the target file, and closes the connection and both streams in its finally block.
 * The pre-execute, post-execute and cancel hooks add no behaviour of their own.
 */
package com.telvinex.masm;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AsyncFileLoader extends AsyncTask {
	private final String tag = "AsyncFileLoader";
	
	protected URL url;
	protected String sourceUrl;
	protected File target;
	/**
	 * Both timeouts are in milliseconds: 5000 ms for each read and 30000 ms to connect.
	 */
	protected final int readTimeout = 5000;
	protected final int connectTimeout = 30000;
	/**
	 * 64 * 1024 = 65536 bytes; the same length also sizes the BufferedInputStream's internal
	 * buffer.
	 */
	protected byte[] buffer = new  byte[1024*64];
	protected int totalBytes = 0;
	protected int downloadedBytes = 0;
	protected Boolean success = false;
	
	
	public AsyncFileLoader(String srcURL, File file){
		this.sourceUrl = srcURL;
		this.target = file;
	}
	protected void onPreExecute(){
		
	}
	
	protected Boolean download(){
		// The flag starts true and is only ever set to false afterwards, so any failing step below
		// leaves the returned result false.
		this.success = true;
		URLConnection conn = null;
		BufferedInputStream in = null;
	    FileOutputStream out = null; 
		try {
			url = new URL(this.sourceUrl);
			conn = url.openConnection();
			conn.setReadTimeout(this.readTimeout);
			conn.setConnectTimeout(this.connectTimeout);
			conn.setUseCaches(false);
			int bufferSize = this.buffer.length;

			in = new BufferedInputStream(conn.getInputStream(),bufferSize );
			out = new FileOutputStream(this.target);
			
			// getContentLength returns -1 when the server sends no length, so totalBytes can be -1
			// while downloadedBytes still grows.
			this.totalBytes = conn.getContentLength();
			this.downloadedBytes = 0;
			if (isCancelled()){
				this.success = false;
			}
			int bytesRead = 0;
			while ((bytesRead = in.read(this.buffer)) != -1) {
				out.write(buffer, 0,bytesRead);
				this.downloadedBytes += bytesRead ;
				if (isCancelled()){
						this.success = false;
				}
			}
			

		} catch (IOException e) {
			// An IOException also cancels the task, so isCancelled reports true after a failed
			// download.
			this.cancel(true);
			this.success = false;
		} finally {
			
			try{
				if (conn != null) {
			         ((HttpURLConnection)conn).disconnect();
			    }
				if( in != null )in.close();
				if( out != null ){
					out.flush();
					out.close();
				}
			}catch (IOException e) {
				this.success = false;
			}
		}
		
		return this.success;
	}
	
	public final int getTotalBytes(){
		return this.totalBytes;
	}
	
	public final int getDownloadedBytes(){
		return this.downloadedBytes;
	}
	
	public final Boolean isSuccess(){
		return this.success;
	}
	@Override
	protected Object doInBackground(Object... params) {

		return download();
	}
	
	
	protected void onPostExecute(Object aResult){
		
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
	}
	
	
}
