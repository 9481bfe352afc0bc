/*
 * Drives the native game on the GL thread and feeds its outgoing network queue. Each frame it
 * updates native state, starts one HttpGetThread for the next queued request if none is in flight,
 * checks that thread's state, and then renders. Only one request runs at a time: httpThread is
 * cleared once the thread reports state 2, which lets a later frame pop the next request. Surface
 * creation and resizes are passed on to native code.
 */
package com.telvinex.masm;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GlRenderer implements GLSurfaceView.Renderer {

	private String pendingRequest = null;
    private HttpGetThreadGroup threadGroup = null;
	private GunntamaJni jni;
	private GunntamaActivity activity;
	GlRenderer( GunntamaJni _jni, GunntamaActivity _activity)
	{
		this.jni = _jni;
		this.activity = _activity;
		threadGroup = new HttpGetThreadGroup(this.jni);
	}
	HttpGetThread httpThread = null;
    public static void reset() {
    }
	public static void release() {
    }
 	public final void handleTouch(int event, int x, int y) {
		jni.touchEvent(event,x,y);
	}
	protected final void finalize () throws Throwable {
		super.finalize();
	}
	public final void onDrawFrame(GL10 gl) {
		// Whole frames are skipped while native graphics are invalid or the surface view is
		// paused, so no requests start in that time.
		if (jni.isGraphicsValid()  && !GunntamaSurfaceView.paused) {
			try {
				jni.update();
				if (!jni.IsEmptySendQ() && this.httpThread == null)
				{
					this.pendingRequest = jni.PopFromSendQ(); 
					this.httpThread = threadGroup.startRequestThread(this.pendingRequest);	

				} 
				if (this.httpThread != null)
				{
					if (this.httpThread.getRequestState() == -1) {
						// network error: the request is queued again on the UI thread
						this.httpThread.abort();
						// abort sets the state to -2, so this branch fires only once per failure.
						// The posted task's queueRequest later sets the state to 2, which frees
						// the slot.
						this.activity.mainHandler.post(new ResponseDeliveryTask(this));
					}
					// State 2 comes either from a finished reply or from queueRequest after a
					// failure.
					if (this.httpThread.getRequestState() == 2) {
						this.httpThread = null;
					}
				}
				jni.render();
			}	catch (Exception e) {
			}	
		}
		
		
	}

	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// Display metrics are refreshed before the new size is passed with a scale of 1.0.
		jni._GetDisplayMetrics();
		jni.changeSurface(width, height, 1.0f);
	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		DebugLog.log("initGraphics : extensions : " + extensions);
		try{
			jni.initGraphics();
		} catch (Exception e) {
			DebugLog.log("RendereronSurfaceCreated failure");
		}
	}
}
