/*
 * Picks the EGL framebuffer config for the GL surface in two passes. chooseConfig asks EGL for
 * every config with at least 4 bits per colour channel and an OpenGL ES 2.0 renderable type.
 * findMatchingConfig then returns the first of those with exactly 5/6/5 colour bits, no alpha, a
 * depth of at least 16 and a stencil of at least 0. If nothing passes the second pass, the result
 * is null.
 */
package com.telvinex.masm;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// EGL構成のマッチング処理。。
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * Only OpenGL ES 2.0 configs are requested.
	 */
	private static int glesVersionBit = EGL14.EGL_OPENGL_ES2_BIT;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// eglChooseConfig is called twice: first with a null array only to learn the count, then
		// with an array of exactly that size to fill it.
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
		int count = numConfigs[0];
		if (count <= 0) {
			DebugLog.log("No configs match configSpec");
			throw new IllegalArgumentException("No configs match configSpec");
		} else {
			EGLConfig[] configs = new EGLConfig[count];
			egl.eglChooseConfig(display, configSpec, configs, count, numConfigs);
			return findMatchingConfig(egl, display, configs);
		}
	}

	
	/**
	 * One-element scratch array shared by every getConfigAttrib call, so the value it holds is
	 * overwritten on each query.
	 */
	private int[] attribValue = new int[1];
	
	private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			// Depth and stencil are minimums, not exact matches: a config with 24-bit depth passes
			// the depthSize of 16.
			if (depth < depthSize || stencil < stencilSize) {
				continue;
			}

			int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
			int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
			int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
			int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
			boolean accepted = false;
			// With requireConformant set, only configs with exactly one sample buffer are
			// accepted; by default it is false, and this check is skipped.
			if (requireConformant) {
				int sampleBuffers = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS);
				if (sampleBuffers == 1) {
					accepted = true;
				}
			} else {
				accepted = true;
			}
			// Colour sizes must match exactly, so an 8/8/8/8 config passes the >= 4 filter in
			// configSpec but is rejected here.
			if (!accepted || red != redSize || green != greenSize || blue != blueSize || alpha != alphaSize) {
				continue;
			}
			return config;
		}

		return null;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		if (egl.eglGetConfigAttrib(display, config, attribute, attribValue))
			return attribValue[0];
		// A failed query reads as 0, which fails the depth test against 16 but passes the alpha
		// and stencil checks against 0.
		return 0;
	}

	public EglConfigChooser() {
	}

	protected int redSize = 5;
	protected int greenSize = 6;
	protected int blueSize = 5;
	protected int alphaSize = 0;
	protected int depthSize = 16;
	protected int stencilSize = 0;
	protected boolean requireConformant = false;
	/**
	 * Static fields initialise in source order; glesVersionBit is declared above, so its value is
	 * already set when this array is built.
	 */
	private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, glesVersionBit,
			EGL10.EGL_NONE
	};
}
