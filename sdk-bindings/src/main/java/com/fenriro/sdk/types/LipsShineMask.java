package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Lips shine mask of a frame (FrameData.getLipsShine). */
@Keep
public final class LipsShineMask {
}
