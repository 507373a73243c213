package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** Rotation of the camera image, in degrees clockwise. */
@Keep
public enum CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
