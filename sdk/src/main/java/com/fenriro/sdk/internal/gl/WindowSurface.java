/*
 * Wraps an EGL window surface made from a Surface or a SurfaceTexture; release() frees the EGL
 * surface and, if asked at construction, the Surface too, and recreate() rebuilds it on another
 * EglCore.
 */
package com.fenriro.sdk.internal.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
	private Surface mSurface;
	private boolean mReleaseSurface;

	public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
		super(eglCore);
		createWindowSurface(surface);
		mSurface = surface;
		mReleaseSurface = releaseSurface;
	}

	public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		super(eglCore);
		// mSurface stays null on this path, so recreate() throws and release() never touches the
		// texture.
		createWindowSurface(surfaceTexture);
	}

	public void release() {
		releaseEglSurface();
		if (mSurface != null) {
			if (mReleaseSurface) {
				mSurface.release();
			}
			mSurface = null;
		}
	}

	public void recreate(EglCore newEglCore) {
		if (mSurface != null) {
			mEglCore = newEglCore;
			createWindowSurface(mSurface);
		} else {
			throw new RuntimeException("not yet implemented for SurfaceTexture");
		}
	}
}
