/*
 * Polls the owning client's loading flag every 50 ms on its own thread, and reports a timeout
 * through the client's onReceivedError once the limit passes.
 */
package piwi.tw.inappbilling.util;

import android.webkit.WebView;

public final class TimeoutWatcher implements Runnable {
	private WebView webView = null;
	private String url = null;
	final GameWebViewClient owner;

	public TimeoutWatcher(GameWebViewClient gameWebViewClient, WebView webview, String url) {
		this.owner = gameWebViewClient;
		this.webView = webview;
		this.url = url;
	}
	@Override
	public final void run() {
		long startTime = System.currentTimeMillis();
		while (this.owner.loading) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			long currentTime = System.currentTimeMillis();
			// Integer division means that with 60 seconds the error fires only when 61 whole
			// seconds have elapsed.
			if ((currentTime - startTime) / 1000 > Config.timeoutSeconds) {
				this.owner.onReceivedError(this.webView, -1, "timeout:" + this.url, this.url);
			}
		}
	}
}
