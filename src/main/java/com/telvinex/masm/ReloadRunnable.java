/*
 * Posted to the main looper by the web view client to hide the activity's web view.
 */
package com.telvinex.masm;

final class ReloadRunnable implements Runnable { 
	final GunntamaWebViewClient owner;
	ReloadRunnable(final GunntamaWebViewClient owner) { this.owner = owner; }
    
	@Override
    final
    public void run(){
    	owner.activity.hideWebView();
    }
}
