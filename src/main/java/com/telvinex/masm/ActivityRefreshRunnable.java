package com.telvinex.masm;

/**
 * Runs GunntamaActivity.showWebView, on whatever thread it is posted to.
 */
final class ActivityRefreshRunnable implements Runnable {
    final GunntamaJni jni;

    ActivityRefreshRunnable(GunntamaJni owner) {
    	jni = owner;
    }

    public final void run() {
      ((GunntamaActivity)GunntamaJni.m_activity).showWebView();
    }
  }
