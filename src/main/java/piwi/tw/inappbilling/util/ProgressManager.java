/*
 * Keeps at most one progress dialog for the whole app. The eagerly created singleton's
 * showProgress first dismisses any dialog already showing. dismissProgress does nothing when none
 * is shown. Both methods are synchronized on the instance.
 */
package piwi.tw.inappbilling.util;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressManager {
	private static ProgressManager instance = new ProgressManager();
	private ProgressDialog dialog = null;

	public static synchronized ProgressManager getInstance() {
		return instance;
	}

	public synchronized final void showProgress(Context context, String title, String message) {
		dismissProgress();
		dialog = ProgressDialog.show(context, title, message, true, true);
	}

	public synchronized final void dismissProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
