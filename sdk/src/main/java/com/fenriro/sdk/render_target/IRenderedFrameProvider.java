package com.fenriro.sdk.render_target;

import com.fenriro.sdk.types.PixelBuffer;

/**
 * Gives the pixels of the last rendered frame.
 */
public interface IRenderedFrameProvider {

    /**
     * @return pixels of the last rendered frame.
     */
    PixelBuffer readPixels();
}
