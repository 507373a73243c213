package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** YUV color standard of a frame. */
@Keep
public enum ColorStd {
    BT601,
    BT709
}
