package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Pixel layout of a read-back frame. */
@Keep
public enum PixelFormat {
    RGBA
}
