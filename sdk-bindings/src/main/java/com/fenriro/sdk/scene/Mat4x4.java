package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** 4x4 matrix value of a material parameter. */
@Keep
public final class Mat4x4 {
}
