/*
 * Central error reporter. reportError closes any progress dialog and logs the message under the
 * given tag. Through AlertHandler it then shows the message as a toast and as an Error alert that
 * finishes the activity on OK. The context must be an Activity for the cast to succeed.
 */
package piwi.tw.inappbilling.util.error;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import piwi.tw.inappbilling.util.AlertHandler;
import piwi.tw.inappbilling.util.ProgressManager;

public final class BillingException extends Exception {
	@SuppressWarnings("unused")
	private BillingException() {
		// Locking the default constructor.
	}
	
	private BillingException( String msg ) {
		super(msg);
	}

	public static void reportError( Context context, String TAG, String message ) {
		// A null message is replaced by fixed text so the log, toast and alert always have
		// something to show.
		if (message == null) {
			message = "RunTime Exception";
		}
		BillingException be = new BillingException(message);
		ProgressManager.getInstance().dismissProgress();
		Log.e(TAG, be.getLocalizedMessage());
		AlertHandler.showToast(context, be.getLocalizedMessage());
		AlertHandler.showAlert((Activity)context, "Error", message, true);
	}
}
