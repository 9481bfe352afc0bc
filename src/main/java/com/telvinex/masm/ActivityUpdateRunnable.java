package com.telvinex.masm;

/**
 * Runs GunntamaActivity.hideWebView, on whatever thread it is posted to.
 */
final class ActivityUpdateRunnable implements Runnable {
    final GunntamaJni jni;

    ActivityUpdateRunnable(GunntamaJni owner) {
      jni = owner;
    }

    public final void run() {
      ((GunntamaActivity)GunntamaJni.m_activity).hideWebView();
    }
  }
