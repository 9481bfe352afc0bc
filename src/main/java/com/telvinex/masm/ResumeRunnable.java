/*
 * Carries the window-focus state read in onResume and passes it to the native resume when it runs
 * on the GL thread.
 */
package com.telvinex.masm;

final class ResumeRunnable implements Runnable
{
  final GunntamaSurfaceView view;
  private final boolean hasFocus;

  ResumeRunnable(GunntamaSurfaceView surfaceView, boolean windowHasFocus)
  {
    view = surfaceView;
    hasFocus = windowHasFocus;
  }

  public final void run() {
    view.jni.resume(hasFocus);
  }
}
