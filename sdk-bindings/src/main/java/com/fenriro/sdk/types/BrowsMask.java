package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Brows mask of a frame (FrameData.getBrows). */
@Keep
public final class BrowsMask {
}
