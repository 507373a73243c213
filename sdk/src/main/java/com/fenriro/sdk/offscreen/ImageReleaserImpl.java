package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import com.fenriro.sdk.utils.ImageReleaser;

/**
 * Passes the engine's release of a frame's buffers on to the sender's callback.
 */
@Deprecated
class ImageReleaserImpl implements ImageReleaser {
    private final ReleaseCallback mCallback;

    ImageReleaserImpl(@NonNull ReleaseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void release() {
        mCallback.onRelease();
    }
}
