package com.fenriro.sdk.output;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WindowSurface;

/**
 * Represents a Surface class for rendering frames using <code>SurfaceHolder</code>.
 */
public class SurfaceOutput extends ViewOutput {
    // SurfaceHolder for Surface, which will be used by IOutput.present method.
    private final SurfaceHolder mSurfaceHolder;
    /**
     * Only surfaceDestroyed acts, calling destroy() when the holder reports the Surface is gone;
     * the other callbacks do nothing.
     */
    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {}
        @Override
        public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {}
        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
            destroy();
        }
    };

    /**
     * Constructor of object, which implements IOutput interface.
     * The object renders results to <code>Surface</code> which can be obtained from <code>SurfaceHolder</code>.
     * @param surfaceHolder as <code>SurfaceHolder</code>
     */
    public SurfaceOutput(SurfaceHolder surfaceHolder)
    {
        super("SurfaceOutput");
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    protected boolean isSurfaceAvailable() {
        // The holder's Surface must be valid before a window surface is created on it.
        return mSurfaceHolder.getSurface().isValid();
    }

    @Override
    protected WindowSurface createWindowSurface(EglCore context)
    {
        // The callback is registered only while a window surface exists; destroyWindowSurface
        // removes it before releasing.
        mSurfaceHolder.addCallback(mCallback);
        return new WindowSurface(context, mSurfaceHolder.getSurface(), false);
    }

    @Override
    protected void destroyWindowSurface(WindowSurface surface)
    {
        mSurfaceHolder.removeCallback(mCallback);

        surface.release();
    }

    @Override
    protected Rect getSurfaceFrame() {
        return mSurfaceHolder.getSurfaceFrame();
    }
}
