package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Blending mode of a render state (State). */
@Keep
public enum BlendingMode {
}
