package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Pixels read back from the effect player (EffectPlayer.readPixels). */
@Keep
public final class PixelBuffer {
}
