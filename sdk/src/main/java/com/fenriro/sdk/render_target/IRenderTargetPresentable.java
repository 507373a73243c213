package com.fenriro.sdk.render_target;

import android.graphics.Rect;
import android.util.Size;

import com.fenriro.sdk.internal.gl.WindowSurface;

public interface IRenderTargetPresentable extends IRenderedFrameProvider {

    Size getRenderingSize();

    /**
     * Timestamp in nanoseconds of the current frame, as last set by the producer.
     */
    long getFrameTimeNanos();

    /**
     * Render to a particular region of a target {@link WindowSurface}
     *
     * @param windowSurface target surface
     * @param viewport rect
     */
    void present(WindowSurface windowSurface, Rect viewport);
    /**
     * Presents without a target surface or viewport.
     */
    void present();
}
