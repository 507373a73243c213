package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** Range of YUV values: full (0-255) or video (16-235). */
@Keep
public enum ColorRange {
    FULL,
    VIDEO
}
