/*
 * Carries one touch sample to the GL thread, where run rounds the float coordinates to ints for
 * the renderer; for example, (10.5, 3.4) becomes (11, 3).
 */
package com.telvinex.masm;

final class TouchEventRunnable implements Runnable {
	  private final float x;
	  private final float y;
	  final SurfaceTouchListener listener;
	  private final GunntamaSurfaceView view;
	  private final int action;

	  TouchEventRunnable(SurfaceTouchListener touchListener, GunntamaSurfaceView surfaceView, int touchAction, float touchX, float touchY)
	  {
	    this.listener = touchListener;
	    this.view = surfaceView;
	    this.action = touchAction;
	    this.x = touchX;
	    this.y = touchY;
	  }

	  public final void run()
	  {
	    this.view.renderer.handleTouch(this.action, Math.round(this.x), Math.round(this.y));
	  }
	}
