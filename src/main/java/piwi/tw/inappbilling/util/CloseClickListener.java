/*
 * Click handler for the web view's close button that finishes the owning WebViewActivity.
 */
package piwi.tw.inappbilling.util;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final WebViewActivity activity;

	CloseClickListener(WebViewActivity webviewActivity) {
		this.activity = webviewActivity;
	}

	@Override
	public final void onClick( View v ) {
		activity.finish();
	}
}
