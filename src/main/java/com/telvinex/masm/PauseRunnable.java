/*
 * Queued onto the GL thread by the surface view's onPause to call the native pause there.
 */
package com.telvinex.masm;

final class PauseRunnable implements Runnable {
	  final GunntamaSurfaceView view;

	  PauseRunnable(GunntamaSurfaceView surfaceView) {
	    this.view = surfaceView;
	  }

	  public final void run() {
	    this.view.jni.pause();
	  }
	}
