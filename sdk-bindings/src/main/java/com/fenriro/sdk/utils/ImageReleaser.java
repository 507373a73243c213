package com.fenriro.sdk.utils;

import androidx.annotation.Keep;

/**
 * Implemented in Java and called by the engine when it no longer needs the buffers of the
 * FullImageData that holds this releaser.
 */
@Keep
public interface ImageReleaser {
    void release();
}
