package com.fenriro.sdk.output;

import android.graphics.Rect;
import android.view.TextureView;

import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WindowSurface;

/**
 * Represents a Surface class for rendering frames using the <code>TextureView</code>.
 */

public class TextureOutput extends ViewOutput {

    // TextureView for SurfaceTexture, which will be used by IOutput.present method.
    private final TextureView mTextureView;

    /**
     * Constructor of object, which implements IOutput interface.
     * The object renders results to <code>SurfaceTexture</code> which can be obtained from <code>TextureView</code>.
     * @param textureView as <code>TextureView</code>
     */
    public TextureOutput(TextureView textureView)
    {
        super("TextureOutput");
        mTextureView = textureView;
    }

    @Override
    protected boolean isSurfaceAvailable() {
        // getSurfaceTexture returns null until the TextureView is available, so
        // createWindowSurface relies on this check first.
        return mTextureView.isAvailable();
    }

    @Override
    protected WindowSurface createWindowSurface(EglCore context)
    {
        return new WindowSurface(context, mTextureView.getSurfaceTexture());
    }

    @Override
    protected void destroyWindowSurface(WindowSurface surface)
    {
        // No holder callback to remove here; only the EGL surface is released.
        surface.release();
    }

    @Override
    protected Rect getSurfaceFrame() {
        // The view's own size in pixels, starting at the origin.
        return new Rect(0, 0, mTextureView.getWidth(), mTextureView.getHeight());
    }
}
