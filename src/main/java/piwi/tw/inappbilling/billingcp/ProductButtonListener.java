/*
 * Handles a click on one product button. It records the chosen index in a static field of
 * ProductItemChoiceActivity, starts an HTTP fetch of the billing service list for the button's
 * amount, and shows a progress dialog. The fetch result goes to the supplied ResultCallback, which
 * in ProductItemChoiceActivity reads that index to pick the item and price.
 */
package piwi.tw.inappbilling.billingcp;

import android.app.Activity;
import android.view.View;

import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.error.BillingException;
import piwi.tw.inappbilling.util.notice.NoticeData;

//按鈕監聽
final class ProductButtonListener implements View.OnClickListener {
	
	final ProductItemChoiceActivity owner;
	private final int productIndex;
	private final Activity activity;
	private final ResultCallback callback;
	private final int amount;
	
	ProductButtonListener(final ProductItemChoiceActivity owner, final int index, final Activity activity, final ResultCallback callback, final int amount) {
		this.owner = owner;
		this.productIndex = index;
		this.activity = activity;
		this.callback = callback;
		this.amount = amount;
	}
	
	@Override
	public final void onClick(final View view) {
		try {
			// Set before the fetch starts because onResult reads it when the response arrives.
			ProductItemChoiceActivity.selectedIndex = this.productIndex;
			HttpFetchTask task = new HttpFetchTask(activity, callback); 
			// The amount is appended directly after the configured list URL with no separator, so
			// an amount of 30 adds "30" to its end.
			String url = new StringBuilder(NoticeData.getInstance().getMycardBillingServiceList())
					.append(Integer.toString(this.amount)).toString();
			task.execute(new String[] { url, null, null });
			
			// 告訴使用者通訊讀取的訊息
			ProgressManager.getInstance().showProgress(activity, "請稍後", "讀取金流資訊");
	    } catch(Exception ex) {
	    	BillingException.reportError(ProductItemChoiceActivity.currentActivity, "ProductBtnAction", ex.getLocalizedMessage());
	    }
	}
}
