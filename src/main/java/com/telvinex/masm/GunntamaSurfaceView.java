/*
 * Surface view that hosts the native engine. The constructor installs the EGL factories, loads the
 * native library, creates the GunntamaJni bridge and makes sure the external files directory
 * exists. It attaches the GlRenderer and touch listener only if initSystem succeeds. onPause and
 * onResume pass lifecycle changes to native code by queueing PauseRunnable and ResumeRunnable onto
 * the GL thread. The static paused flag is set on pause and cleared only while the window has
 * focus.
 */
package com.telvinex.masm;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;

final class GunntamaSurfaceView extends GLSurfaceView {
    public GlRenderer renderer;
    public AssetManager assets;
    public GunntamaJni jni = null;
    public GunntamaActivity activity;
    private View.OnTouchListener touchListener = new SurfaceTouchListener(this);
    /**
     * Static, so a single flag is shared by every instance of this view.
     */
    static boolean paused;

	public static float getAspectRatio() {
		// Width-to-height ratio of roughly 2:3.
		return 0.66667F;
	}

	public static boolean fitsAspectRatio(int width, int height) {
		// For example, 640x960 fits because 640 <= 960 * 0.66667 ≈ 640.003, while 720x960 does
		// not.
		return width <= height * getAspectRatio();
	}

	static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// eglGetError returns and clears one pending error at a time, so the loop logs each one
		// until it reaches EGL_SUCCESS.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			DebugLog.log(String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	public GunntamaSurfaceView(GunntamaActivity gunntamaActivity, Context context) {
		super(context);
		DebugLog.log("GunntamaView init ");
		this.activity = gunntamaActivity;
		DebugLog.log("before setEGLContextFactory");
		// GLSurfaceView only accepts the context factory and config chooser before setRenderer, so
		// these calls come first.
		setEGLContextFactory(new EglContextFactory());
		DebugLog.log("before setEGLConfigChooser");
		setEGLConfigChooser(new EglConfigChooser());
		this.assets = getContext().getAssets();
		DebugLog.log("before loadLibrary");
		// The native library must be loaded before GunntamaJni is created and its native methods
		// are called.
		System.loadLibrary("Gunntama");
		DebugLog.log("after loadLibrary");
		DebugLog.log("before new GunntamaJni");
		this.jni = new GunntamaJni(this.activity, this, getContext());
		DebugLog.log("before initSystem");

		File storageDir = Environment.getExternalStorageDirectory();
		File filesDir = new File(storageDir.getAbsolutePath() + "/Android/data/com.telvinex.masm/files");
		// The files directory is created before initSystem receives its path.
		if (!filesDir.exists())
			filesDir.mkdirs();
		// The renderer and touch listener are installed only if initSystem succeeds; otherwise
		// renderer stays null, and onPause and onResume do nothing.
		if (this.jni.initSystem(this.assets, storageDir.getAbsolutePath() + "/Android/data/com.telvinex.masm/files", GunntamaActivity.referralCode)) {
			this.jni.GetBuildConfig();
			DebugLog.log("before new Renderer");
			this.renderer = new GlRenderer(this.jni, this.activity);
			DebugLog.log("before setRenderer");
			setRenderer(this.renderer);
			DebugLog.log("before setOnTouchListener");
			setOnTouchListener(this.touchListener);
			paused = false;
		}
		DebugLog.log("GunntamaView init end");
	}
	
	public final void onPause() {
	    if (this.renderer == null) return;
	    // reset runs on the calling thread, while the native pause is queued to run later on the
	    // GL thread.
	    this.renderer.reset();
	    queueEvent(new PauseRunnable(this));
	    paused = true;
	  }

	  public final void onResume() {
	    if (this.renderer == null) return;
	    // Focus is read now and stored in the runnable, so the native resume sees the focus state
	    // from this moment.
	    boolean hasFocus = hasWindowFocus();
	    if (hasFocus)
	    	paused = false;
	    queueEvent(new ResumeRunnable(this, hasFocus));
	    this.renderer.release();
	    // The resume event is queued before super.onResume, so it is already waiting when the GL
	    // thread continues.
	    super.onResume();
	  }


	public final void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus)
			paused = false;
		// The native side is told about every focus change, whether or not the renderer exists.
		this.jni.windowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
}
