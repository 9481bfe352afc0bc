/*
 * On a click, starts fetching the product price list from the URL that NoticeData holds and shows
 * a progress dialog while it runs. mainActivity receives the response through onResult(String),
 * which opens the product choice screen.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;
import android.view.View;

import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.error.BillingException;
import piwi.tw.inappbilling.util.notice.NoticeData;

final class BillingClickListener implements View.OnClickListener
{
	private final Activity hostActivity;
	private final PiwiBillingMainActivity mainActivity;

	final PiwiBillingMainActivity activity;

	BillingClickListener(PiwiBillingMainActivity activity, Activity hostActivity, PiwiBillingMainActivity mainActivity)
	{
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			HttpFetchTask fetchTask = new HttpFetchTask(hostActivity, mainActivity);
			fetchTask.execute(NoticeData.getInstance().getProductItemPriceUrl(), null, null);
			ProgressManager.getInstance().showProgress(hostActivity, "請稍後", "讀取品項資訊...");

		} catch (Exception e)
		{
			// Any exception, including one raised while getting the URL, is reported against the
			// static currentActivity instead of being thrown.
			BillingException.reportError(PiwiBillingMainActivity.currentActivity, "BtnMyCardBilling", e.getLocalizedMessage());
		}
	}
}
