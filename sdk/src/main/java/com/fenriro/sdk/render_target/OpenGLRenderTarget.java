/*
 * Offscreen OpenGL render target for an EffectPlayer. It owns an EGL context sharing the given
 * one, a 1x1 offscreen surface that keeps that context current, and a framebuffer-backed texture
 * of the rendering size. activate sends drawing into that framebuffer, present with a window
 * surface copies its texture onto the window, and resize follows the effect player's surface size.
 * An EGL context is current per thread, so the constructor and later calls belong on the same
 * thread.
 */
package com.fenriro.sdk.render_target;

import android.graphics.Rect;
import android.opengl.EGLContext;
import android.opengl.GLES30;
import android.os.Process;
import android.util.Size;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.internal.gl.RenderBuffer;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.types.PixelBuffer;

public class OpenGLRenderTarget implements IRenderTarget {
    private static final String TAG = "OpenGLRenderTarget";

    private static final int EGL_FLAGS = EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3;
    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;

    private GLFullRectTexture mTextureDrawer;

    private RenderBuffer mRenderBuffer;

    private Size mRenderSize;

    private EffectPlayer mEffectPlayer;

    private long mFrameTimeNanos = 0;

    public OpenGLRenderTarget(EffectPlayer effectPlayer, Size renderSize, EGLContext sharedContext) {
        mEffectPlayer = effectPlayer;

        mRenderSize = renderSize;

        // This affects only the thread running the constructor.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        mEglCore = new EglCore(sharedContext, EGL_FLAGS);

        mOffscreenSurface = new OffscreenSurface(mEglCore, 1, 1);
        // The surface is made current first so that the GL work done in the steps below has a
        // current context on this thread.
        mOffscreenSurface.makeCurrent();

        mTextureDrawer = new GLFullRectTexture(false);

        mRenderBuffer = RenderBuffer.prepareFrameBuffer(renderSize.getWidth(), renderSize.getHeight());
    }

    public EglCore getContext() {
        return mEglCore;
    }

    @Override
    public void destroy() {
        // Resources are released in dependency order: GL objects go first while the context still
        // exists, then the surface, and the EGL core last. A failure while closing the texture
        // drawer is logged, and release continues.
        mEffectPlayer = null;
        mRenderBuffer.clear();
        mRenderBuffer = null;

        try {
            mTextureDrawer.close();
            mTextureDrawer = null;
        } catch (Exception e) {
            Logger.wtf(TAG, e);
        }

        mOffscreenSurface.release();
        mOffscreenSurface = null;

        mEglCore.release();
        mEglCore = null;
    }

    @Override
    public void activate() {
        mOffscreenSurface.makeCurrent();
        // Binding this framebuffer sends later draw calls into the render buffer's texture instead
        // of the 1x1 surface.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mRenderBuffer.getFrameBufferId());

        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }

    @Override
    public Size getRenderingSize() {
        return mRenderSize;
    }

    @Override
    public void present(WindowSurface windowSurface, Rect viewport) {
        windowSurface.makeCurrent();

        // Framebuffer 0 is the window surface's default buffer, so the texture lands on the
        // window. Source-alpha blending draws it over the transparent clear below.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glColorMask(true, true, true, true);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        // left and bottom are passed as the GL origin. The absolute width and height keep the size
        // positive when the rect's edges are reversed.
        GLES30.glViewport(viewport.left, viewport.bottom, Math.abs(viewport.width()), Math.abs(viewport.height()));
        GLES30.glClearColor(0f, 0f, 0f, 0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        mTextureDrawer.draw(mRenderBuffer.getTextureId());
    }

    @Override
    public void present() {
        mOffscreenSurface.swapBuffers();
    }

    public int getGlTexture() {
        return mRenderBuffer.getTextureId();
    }

    @Override
    public void resize() {
        int surfaceWidth = mEffectPlayer.effectManager().surfaceSize().getWidth();
        int surfaceHeight = mEffectPlayer.effectManager().surfaceSize().getHeight();

        // The buffer is reallocated only when the effect player's surface size differs. For
        // example, a 720x1280 buffer with a 1080x1920 surface is resized and 1080x1920 is
        // recorded, while an equal size keeps the buffer. The viewport is reset either way.
        if ((mRenderBuffer.getWidth() != surfaceWidth) ||
                (mRenderBuffer.getHeight() != surfaceHeight)) {
            mRenderBuffer.resize(surfaceWidth, surfaceHeight);
            mRenderSize = new Size(surfaceWidth, surfaceHeight);
        }
        GLES30.glViewport(0, 0, mRenderSize.getWidth(), mRenderSize.getHeight());
    }

    @Override
    public PixelBuffer readPixels() {
        // Pixels come from the effect player; they are not read back from the render buffer here.
        return mEffectPlayer.readPixels();
    }

    @Override
    public void setFrameTimeNanos(long frameTimeNanos) {
        // The value is stored only for getFrameTimeNanos; nothing else in this class reads it.
        mFrameTimeNanos = frameTimeNanos;
    }

    @Override
    public long getFrameTimeNanos() { return mFrameTimeNanos; }
}
