/*
 * Bundles an activity with an alert title, a message and a finishOnDismiss flag, each stored by
 * the constructor as given.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;

public final class AlertData {
	Activity activity;
	String title;
	String message;
	boolean finishOnDismiss;

	public AlertData(Activity activity, String title, String message, boolean finishOnDismiss) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.finishOnDismiss = finishOnDismiss;
	}
}
