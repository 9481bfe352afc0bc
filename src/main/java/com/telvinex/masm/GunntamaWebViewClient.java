/*
 * Intercepts two custom URL schemes in the in-app web view and shows the shared progress dialog
 * while pages load. A native: URL marks the browser hidden, posts hiding of the web view to the
 * main looper and passes the whole URL to native code. An openbrowser: URL loses its prefix and
 * goes to the JNI browser callback. Any other URL loads normally.
 */
package com.telvinex.masm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GunntamaWebViewClient extends WebViewClient {
	final GunntamaActivity activity;
	GunntamaWebViewClient(final GunntamaActivity activity) {
		this.activity = activity;
	}
	@Override
	public
	final boolean shouldOverrideUrlLoading(WebView view, String url){
		boolean ret = false;
		if( url.startsWith("native:") ){
		    ret = true;
			activity.browserShown = false;
		    new Handler(Looper.getMainLooper()).post(new ReloadRunnable(this));
		    activity.surfaceView.jni.CallHomeTrans(url);
		}else if(url.startsWith("openbrowser:")){
			ret = true;
			// replace removes every occurrence of the prefix, for example "openbrowser:abc"
			// becomes "abc".
			final String originalUri = url.replace("openbrowser:", "");
		    activity.getJni().callbackOpenWebBrowser(originalUri);
		}
		
		return ret;
	}
	
	@Override
	final
	public void onPageStarted(WebView view, String url, Bitmap favicon){
	    GunntamaActivity.progressDialog.show();
	}
	
	@Override
	final
	public void onPageFinished(WebView view,String url){
	    if (GunntamaActivity.progressDialog.isShowing() && null != GunntamaActivity.progressDialog ){
	    GunntamaActivity.progressDialog.dismiss();
	    }
	}
}
