package com.fenriro.sdk.output;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.player.VerifyCloseable;
import com.fenriro.sdk.render_target.IRenderTargetPresentable;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;

/**
 * Output for {@link Player} that renders result to view's {@link android.view.Surface}.
 * <p/>
 * You need to extend this class to use {@link #present(IRenderTargetPresentable)}.
 */
public abstract class ViewOutput extends VerifyCloseable implements IOutput {

    protected ViewOutput(String tag) {
        super(tag);
        setContentMode(ContentMode.ASPECT_FILL);
    }

    private WindowSurface mWindowSurface = null;
    private ContentMode mContentMode;

    /**
     * Set the rendering mode.
     *
     * @param contentMode new value for the rendering mode.
     */
    public void setContentMode(ContentMode contentMode) {
        mContentMode = contentMode;
    }

    /**
     * Is window surface available.
     *
     * @return true if surface is available.
     */
    protected abstract boolean isSurfaceAvailable();

    /**
     * Creates new {@link WindowSurface} from surface.
     *
     * @param eglCore holder for EGL state.
     * @return {@link WindowSurface}.
     */
    protected abstract WindowSurface createWindowSurface(EglCore eglCore);

    /**
     * Destroy the {@link WindowSurface}.
     *
     * @param windowSurface {@link WindowSurface}.
     */
    protected abstract void destroyWindowSurface(WindowSurface windowSurface);

    /**
     * Get surface frame size.
     *
     * @return surface frame size.
     */
    protected abstract Rect getSurfaceFrame();

    @Override
    public synchronized void present(IRenderTargetPresentable renderTarget) {
        // After close() frames are dropped with an error log, so no window surface is created
        // again for a closed output.
        if (mIsClosed) {
            Log.e(mTag, "The ViewOutput::present(...) method was called on a closed object.");
            return;
        }

        // When the view's surface is gone, the window surface is released and the frame dropped. A
        // new one is created on the next present once the surface is back.
        if (!isSurfaceAvailable()) {
            destroy();
            return;
        }

        if (mWindowSurface == null) {
            // The cast requires an OpenGLRenderTarget. The window surface shares its EGL context.
            mWindowSurface = createWindowSurface(((OpenGLRenderTarget) renderTarget).getContext());
        }

        // The surface frame is read on every frame, so view size changes apply without recreating
        // the window surface.
        Rect surfaceFrame = getSurfaceFrame();
        Size outputSize = new Size(surfaceFrame.width(), surfaceFrame.height());
        Size renderingSize = renderTarget.getRenderingSize();
        Rect frameLayout = FrameLayoutHelper.calculateFrameLayout(outputSize, renderingSize, mContentMode);

        renderTarget.present(mWindowSurface, frameLayout);
        mWindowSurface.swapBuffers();
    }

    /**
     * Destroy object's resources.
     * <p/>
     * Must be called if surface was removed.
     */
    protected synchronized void destroy() {
        if (null != mWindowSurface) {
            destroyWindowSurface(mWindowSurface);
            mWindowSurface = null;
        }
    }

    /**
     * Release all resources.
     * <p/>
     * Must be called when object is no longer needed.
     */
    @Override
    public void close() {
        // Marks the object closed before releasing the surface. destroy() is synchronized, so it
        // waits for a present() in progress.
        super.close();
        destroy();
    }

}
