/*
 * Groups the request threads and starts each one. startRequestThread logs the url, builds an
 * HttpGetThread in this group with the shared jni, and starts it before returning it.
 */
package com.telvinex.masm;

import android.util.Log;

final class HttpGetThreadGroup extends ThreadGroup {
    private GunntamaJni jni;
	HttpGetThreadGroup(GunntamaJni _jni) {
		super("HttpGetThreadGroup");
        jni = _jni;
	}


	public final HttpGetThread startRequestThread(String url) {

		Log.i("CreateThread", url );

		HttpGetThread thread = new HttpGetThread(this,"HttpGetThreadGroup", jni, url);
		thread.start();
		return thread;
	}

	/**
	 * Anything thrown uncaught by a thread in this group is discarded here instead of getting
	 * ThreadGroup's default handling.
	 */
	public final void uncaughtException(Thread thread, Throwable exception) {
	}
}
