package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** 3x4 matrix value of a material parameter. */
@Keep
public final class Mat3x4 {
}
