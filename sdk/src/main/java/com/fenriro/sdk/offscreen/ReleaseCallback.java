package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;

/**
 * Told when the buffers of a frame passed to processFullImageData are no longer needed, whether
 * the frame was processed or skipped. The sender may reuse the buffers from then on.
 */
@Keep
@Deprecated
public interface ReleaseCallback {
    void onRelease();
}
