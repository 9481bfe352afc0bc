/*
 * A listener that shows NoticeData's advertisement URL in a WebView. The view is found in the
 * given activity by its resource name. showUrl hides the view for a null or empty URL and shows it
 * otherwise, turns on zoom controls and JavaScript, and then loads the URL. Nothing happens when
 * the name does not resolve to a view in the activity's current layout.
 */
package piwi.tw.inappbilling.util.notice;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import piwi.tw.inappbilling.util.ResourceIds;

/**
 * 使用WebView載入網頁內容
 * 
 */
public final class WebViewLoader implements NoticeListener
{
    // fields
    private Activity activity;
    private String viewName;

    /**
     * Kept private so that callers must supply both an activity and a view name.
     */
    @SuppressWarnings("unused")
    private WebViewLoader()
    {
    }

    public WebViewLoader(Activity activity, String viewName)
    {
        super();
        this.activity = activity;
        this.viewName = viewName;
    }

    public final void showUrl(String url)
    {
        // The view is looked up by the resource name given to the constructor.
        final int webViewId = ResourceIds.getViewId(activity, this.viewName);

        WebView webView = (WebView) activity.findViewById(webViewId);
        // findViewById returns null when the id is not in the current content view, and the whole
        // update is then skipped.
        if (webView != null)
        {
            if (url == null || url.length() == 0)
            {
                webView.setVisibility(android.view.View.GONE);
            }
            else
            {
                webView.setVisibility(android.view.View.VISIBLE);
            }
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true); // 允許JavaScript載入
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onNoticeChanged(Notice item)
    {
        if (item instanceof NoticeData)
        {
            NoticeData noticeData = (NoticeData) item;
            // Only the advertisement URL is shown here; the notice URL is handled by NoticeLoader.
            showUrl(noticeData.getAdvUrl());
        }
    }
}
