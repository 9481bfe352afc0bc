/*
 * Closes any progress dialog and shows the fetched result as notice text on the current activity,
 * which the cast requires to be a PiwiBillingMainActivity.
 */
package piwi.tw.inappbilling.util;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public final class BillingResultCallback implements ResultCallback {
	@Override
	public final void onResult(final String result) {
		ProgressManager.getInstance().dismissProgress();
		PiwiBillingMainActivity activity = (PiwiBillingMainActivity)PiwiBillingMainActivity.currentActivity;
		activity.setNoticeText(result);
	}

}
