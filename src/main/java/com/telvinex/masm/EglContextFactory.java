/*
 * Gives the GLSurfaceView an OpenGL ES 2 rendering context that shares nothing with any other
 * context. createContext logs any pending EGL error through GunntamaSurfaceView.checkEglError
 * before and after the create call. destroyContext releases the context on the same display.
 */
package com.telvinex.masm;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory
implements GLSurfaceView.EGLContextFactory
{
	private static int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;	

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
		EGLContext context = null;
		DebugLog.log("creating OpenGL ES 2.0 context");
		GunntamaSurfaceView.checkEglError("Before eglCreateContext", egl);
		// EGL attributes are key/value pairs that end with EGL_NONE. The EGL10 API has no
		// client-version key, so the EGL14 constant supplies it.
		int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE};
		try {
			context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		} catch (IllegalArgumentException iae) {
			DebugLog.log("setEGLConfigChooser : Illegal Argument Exception");
			// The exception is logged and then rethrown, so GLSurfaceView still sees the failure.
			throw iae;
		}
		GunntamaSurfaceView.checkEglError("After eglCreateContext", egl);
		return context;
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
