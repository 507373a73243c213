package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Four-component vector (Parameter, Attachment clear colour). */
@Keep
public final class Vec4 {
}
