/*
 * Shows a billing page in a WebView. onCreate inflates the layout and finds its views by name,
 * enables zoom and JavaScript, and attaches a GameWebViewClient. It then shows the shared progress
 * dialog and loads the url extra from the launching intent. The close button stays hidden until
 * the client reaches a billing result page.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import piwi.tw.inappbilling.util.error.BillingException;

public class WebViewActivity extends Activity {
	private WebView webView = null;

	public final void setCloseButtonVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		int viewState = (visible) ? View.VISIBLE : View.INVISIBLE;
		Button switchButton = (Button)findViewById(ResourceIds.getViewId(this, "btnCloseWebView"));
		switchButton.setVisibility(viewState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceIds.getLayoutId(this, "activity_web_view"));

		// Setup Close button onClick behavior
		Button closeButton = (Button)findViewById(ResourceIds.getViewId(this, "btnCloseWebView"));
		closeButton.setOnClickListener(new CloseClickListener(this));

		setCloseButtonVisible(false);

		webView = ((WebView)findViewById(ResourceIds.getViewId(this, "webvInGame")));
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new GameWebViewClient(this));
		Bundle extras = this.getIntent().getExtras();
		ProgressManager.getInstance().showProgress(this, "讀取", "請稍後");

		// A missing url extra is reported with an alert that finishes the activity on OK.
		if (extras.getString("url") == null) {
			BillingException.reportError(this, "WebViewActivity", "url == null");
		}
		webView.loadUrl(extras.getString("url"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
