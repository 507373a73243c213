package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Byte mask with its transform (FrameData.getBackground, getHair, getSkin and others). */
@Keep
public final class TransformedMaskByte {
}
