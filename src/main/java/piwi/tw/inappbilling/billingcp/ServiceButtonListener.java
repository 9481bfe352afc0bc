/*
 * Opens the purchase page for one payment service. On click it asks the owning
 * ServiceChoiceActivity for the purchase URL, starts WebViewActivity with that URL under the "url"
 * extra, and finishes the choice screen. Any exception goes to BillingException.reportError, with
 * the service screen as context.
 */
package piwi.tw.inappbilling.billingcp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import piwi.tw.inappbilling.util.WebViewActivity;
import piwi.tw.inappbilling.util.error.BillingException;

//按鈕監聽
final class ServiceButtonListener implements View.OnClickListener {
	
	final ServiceChoiceActivity activity;
	private final Context context;
	private final String serviceId;
	
	ServiceButtonListener(final ServiceChoiceActivity activity, final Context context, final String serviceId) {
		this.activity = activity;
		this.context = context;
		this.serviceId = serviceId;
	}
	
	@Override
	public final void onClick(final View view) {
		try {
            // 透過webview開啟新頁面
            Intent intent = new Intent(context, WebViewActivity.class);
        	intent.putExtra("url", activity.buildPurchaseUrl(this.serviceId));
            activity.startActivity(intent);
            
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.finish();
	    } catch(Exception ex) {
	    	BillingException.reportError(ServiceChoiceActivity.currentActivity, "setServiceBtnAction", ex.getLocalizedMessage());
	    }
	}
}
