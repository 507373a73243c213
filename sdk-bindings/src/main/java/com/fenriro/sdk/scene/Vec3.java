package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Three-component vector (translation, rotation, scale, gravity, Ear.translate). */
@Keep
public final class Vec3 {
}
