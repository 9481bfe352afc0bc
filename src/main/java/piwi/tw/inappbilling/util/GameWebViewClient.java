/*
 * Follows page loads in a WebView so it can dismiss the progress dialog once a load really
 * completes, and watches for stalls. Each onPageStarted sets the volatile loading flag and starts
 * a TimeoutWatcher thread, which runs until finishLoading clears that flag.
 * shouldOverrideUrlLoading loads every followed link in the same view.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public final class GameWebViewClient extends WebViewClient {
	private Thread watchThread = null;
	volatile boolean loading = true;
	private boolean pageFinished = true;
	private boolean redirected = false;
	private Activity activity = null;

	@SuppressWarnings("unused")
	private GameWebViewClient() {
	}

	public GameWebViewClient(Activity activity) {
		this.activity = activity;
	}

	private void finishLoading() {
		this.loading = false;
		ProgressManager.getInstance().dismissProgress();
	}

	@Override
	public final void onPageFinished(WebView webview, String url) {
		if (!redirected) {
			pageFinished = true;
		}
		if (pageFinished && !redirected) {
			Log.i("onPageFinished", url);
			finishLoading();
			// A finished URL containing the billing result tag ends the flow, so the close button
			// of the WebViewActivity is shown.
			if ((url.indexOf(Config.billingResultTag) != -1) && (this.activity instanceof WebViewActivity)) {
				if (PiwiBillingMainActivity.getCallbackHandler() != null) {
					PiwiBillingMainActivity.getCallbackHandler();
				}
				((WebViewActivity)this.activity).setCloseButtonVisible(true);
			}
		} else {
			redirected = false;
		}
	}

	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
		pageFinished = false;
		loading = true;
		watchThread = new Thread(new TimeoutWatcher(this, webview, url));
		watchThread.start();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		finishLoading();
		AlertHandler.showAlert(this.activity, "Timeout", errorCode + ":" + description, true);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// A link followed before the current page finished counts as a redirect. The next
		// onPageFinished then only clears the flag, so the progress dialog stays until the new
		// page finishes.
		if (!pageFinished) {
			redirected = true;
		}
		pageFinished = false;
		webview.loadUrl(url);
		return true;
	}

}
