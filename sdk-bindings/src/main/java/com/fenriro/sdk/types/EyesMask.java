package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Eyes mask of a frame (FrameData.getEyes). */
@Keep
public final class EyesMask {
}
