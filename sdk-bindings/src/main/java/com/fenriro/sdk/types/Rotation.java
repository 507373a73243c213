package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Rotation of a frame image, in degrees clockwise. */
@Keep
public enum Rotation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
