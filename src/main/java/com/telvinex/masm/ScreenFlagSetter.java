/*
 * Runnable that adds or removes FLAG_KEEP_SCREEN_ON on the activity's window, depending on the
 * boolean fixed at construction, so the change can be posted to whichever thread runs it.
 */
package com.telvinex.masm;

import android.view.WindowManager;

final class ScreenFlagSetter implements Runnable {
    final GunntamaJni jni;
    private final boolean keepScreenOn;

    ScreenFlagSetter(GunntamaJni owner, boolean flag) {
      jni = owner;
      keepScreenOn = flag;
    }

    public final void run() {
      if (keepScreenOn)
    	  jni.m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      else
    	  jni.m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
