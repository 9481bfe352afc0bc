/*
 * Runs an AsyncTask loop that posts a tick (arg1 = 1) to the service's handler about every 17 ms
 * while downloadState is 10 or below. Whenever the state is above 10, it instead waits up to three
 * minutes and then sets the state to 0. The loop ends on cancellation or on an exception while
 * posting, which also reports a failed result to native code. On every exit the finally block
 * sends arg1 = 0 so the handler stops the service.
 */
package com.telvinex.masm;

import android.os.AsyncTask;
import android.os.Message;

final class BackgroundPollTask extends AsyncTask<Object,Void,Object> {
	final BGDownloadService service;
	private ServiceHandler handler;
	private int 	status;
	
	public BackgroundPollTask(BGDownloadService s, ServiceHandler h){
		service = s;
		handler = h;
		status = 0;
	}
			
	
	/** Utility function to send the final message (arg1 = 0) that stops the service */
	private static
	void sendFinalMessage(final ServiceHandler handler) {
		final Message msg = handler.obtainMessage();
		msg.arg1 = 0;
		handler.sendMessage(msg);
	}

	private Boolean runPollLoop() {
		try {
			while (true) {
				long startTime = System.currentTimeMillis();
				// wait() needs this task's monitor, and a notify on the task wakes the loop early.
				synchronized (this) {
					if (! isBusy()) {
						try {
							if (isCancelled()) { break; }
							
							final Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							handler.sendMessage(msg);
	
						} catch(Exception e) {
							//エラーを通知して終了
							e.printStackTrace();
							service.jniBridge.NotifyDownloadResult(1, 0);
							break;
						}
						// One frame is 17 ms; the time this tick took is taken off the wait.
						long waitTime = 17 - (System.currentTimeMillis() - startTime);
						// A tick that took 5 ms waits 12 ms, and one that took 20 ms gives -3, so
						// it waits 1 ms. The upper clamp holds the wait to one frame if the
						// measured elapsed time comes out negative.
						if (waitTime <= 0) {
							waitTime = 1;
						} else if (waitTime > 17) {
							waitTime = 17;
						}
						wait(waitTime);
					} else {
						// The busy wait lasts 180,000 ms unless the task is notified; clearing
						// downloadState to 0 lets the next pass tick again.
						wait(1000*60*3);
						service.downloadState = 0;
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			sendFinalMessage(handler);
		}
	}

	final
	public boolean isBusy() {
		// Busy means a state above 10: a state of 11 is busy, and 10 is not.
		return (10 < service.downloadState);
	}
	
	
	final
	public void requestStop() {
		status = 8;
	}
	
	@Override
	final
	protected void onPreExecute() {
	}
	
	@Override
	final
	protected Object doInBackground(final Object... unused) {
		return runPollLoop();
	}
	
	@Override
	final
	protected void onPostExecute(final Object unused) {
	}
}
