package com.fenriro.sdk.internal.gl;

/**
 * An offscreen pbuffer surface, mostly to have something to make a context current on.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
