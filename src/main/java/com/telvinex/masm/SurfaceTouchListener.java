/*
 * Maps raw touch events on the surface view to codes 0 (down), 1 (up) and 2 (move), and queues
 * each one with the first pointer's coordinates onto the GL thread as a TouchEventRunnable.
 */
package com.telvinex.masm;

import android.view.MotionEvent;
import android.view.View;

final class SurfaceTouchListener implements View.OnTouchListener {
	  final GunntamaSurfaceView view;

	  SurfaceTouchListener(GunntamaSurfaceView surfaceView) {
	    this.view = surfaceView;
	  }

	  public final boolean onTouch(View touchedView, MotionEvent event) {
	    int i = -1;
	    switch (event.getAction()) {
	    // Other actions, including cancel and pointer events, are dropped.
	    case MotionEvent.ACTION_DOWN:
	      i = 0;
	      break;
	    case MotionEvent.ACTION_UP:
	      i = 1;
	      break;
	    case MotionEvent.ACTION_MOVE:
	      i = 2;
	    }
	    if (i >= 0){
	      float x = event.getX();
	      float y = event.getY();
	      GunntamaSurfaceView surfaceView = (GunntamaSurfaceView)touchedView;
	      surfaceView.queueEvent(new TouchEventRunnable(this, surfaceView, i, x, y));
	    }
	    // Returns true for every event, dropped ones included, so the view consumes the whole
	    // gesture and keeps receiving its later events.
	    return true;
	  }
	}
