package com.telvinex.masm;

import android.util.Log;

/**
 * Writes one debug line to the system log.
 */
final class DebugLog {
	/**
	 * Every line is tagged with GunntamaJni.Appname, so one logcat tag filter shows all of them.
	 */
	static void log(String msg) {
		Log.d(GunntamaJni.Appname, msg);
	}
}
