package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Receives each processed frame on the Handler given with the listener.
 */
@Keep
@Deprecated
public interface ImageProcessedListener {
    void onImageProcessed(@NonNull ImageProcessResult result);
}
