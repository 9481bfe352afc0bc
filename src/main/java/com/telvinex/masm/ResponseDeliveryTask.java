/*
 * Runs through the activity's mainHandler after a failed request. It calls queueRequest on the
 * renderer's current httpThread, which pushes its url back onto the native send queue.
 */
package com.telvinex.masm;

final class ResponseDeliveryTask implements Runnable {
  final GlRenderer renderer;

  ResponseDeliveryTask(GlRenderer _renderer) {
    this.renderer = _renderer;
  }

  public final void run() {
	  renderer.httpThread.queueRequest();
  }
}
