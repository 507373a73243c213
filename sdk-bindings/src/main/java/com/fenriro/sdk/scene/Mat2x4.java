package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** 2x4 matrix value of a material parameter. */
@Keep
public final class Mat2x4 {
}
