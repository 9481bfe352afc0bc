/*
 * Downloads one URL into the target file for the background service, streaming through the shared
 * buffer and updating downloadedBytes so progress can be read while it runs. totalBytes comes from
 * the Content-Length header. A failure to open cancels the task and returns false. A read or close
 * failure reports a failed result to native code, with the bytes written so far.
 */
package com.telvinex.masm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class FileDownloadTask extends AsyncFileLoader {
	 final BGDownloadService service;
	 
	 public FileDownloadTask(BGDownloadService service, final String in_url, final File dest) {
			super(in_url,dest);
			this.service = service;
	}

	@Override
	protected final Boolean download() {
			success = true;
			BufferedInputStream input = null;
			FileOutputStream output = null;
			URLConnection connection = null;
			try {
				try {
					url = new URL(sourceUrl);
					connection = url.openConnection();
					connection.setReadTimeout(readTimeout);
					connection.setConnectTimeout(connectTimeout);
					connection.setUseCaches(false);	
					
					// The stream is sized to the shared buffer, so each read fills at most one
					// buffer length.
					input = new BufferedInputStream(connection.getInputStream(), buffer.length);
					output = new FileOutputStream(target);
					
					// getContentLength returns -1 when the server sends no length, so totalBytes
					// can be negative.
					totalBytes = connection.getContentLength();
					downloadedBytes = 0;
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
					// After an open failure there is nothing to read; finally closes what was opened.
					cancel(true);
					return success;
				}
				
				if (isCancelled()) {
					success = false;
				}
				int count;
				while ((count = input.read(buffer)) != -1) {
					// Holding the task's monitor lets wait(17) be called here; while the activity
					// asks for throttling, each chunk costs at least 17 ms, so 60 chunks take
					// about a second.
					synchronized(this) {
						try {
							output.write(buffer, 0, count);
							downloadedBytes += count;
							if (isCancelled()) { 
								success = false;
							} 
							if ( service.jniBridge.getActivityInstance().shouldThrottleDownload() ) {
								wait(17);
							}
						} catch(Exception e) {
							e.printStackTrace();
							success = false;
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				service.jniBridge.NotifyDownloadResult(1, downloadedBytes);
				success = false;
			} finally {
			    try {
			    	if (connection!= null) {
			    		((HttpURLConnection) connection).disconnect();
			    	}
			        if (input != null) {
			            input.close();
			        }
			        if (output != null) {
			            // Flushing before close makes sure buffered bytes reach the file.
			            output.flush();
			            output.close();
			        }
			    } catch (IOException e) {
			    	service.jniBridge.NotifyDownloadResult(1, downloadedBytes);
					success = false;
			    }
			}
			return success;
	}
}
