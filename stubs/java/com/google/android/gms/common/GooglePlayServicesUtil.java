package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. Play services is taken as present;
 * a test may set availability to another ConnectionResult code.
 */
public final class GooglePlayServicesUtil {
	public static int availability = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	/**
	 * Unlike Play services, only SERVICE_MISSING counts as recoverable here.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services is not available (" + errorCode + ")")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
