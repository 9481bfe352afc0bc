/*
 * Handles the OK button of alerts from AlertHandler: it closes the dialog and, when the alert was
 * requested with finishOnDismiss, also finishes the activity that showed it.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final AlertHandler handler;
	private final boolean finishOnDismiss;
	private final Activity activity;

	DismissListener( AlertHandler handler, boolean finishOnDismiss, Activity activity ) {
		this.handler = handler;
		this.finishOnDismiss = finishOnDismiss;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (this.finishOnDismiss) {
			this.activity.finish();
		}
	}
}
