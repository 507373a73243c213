package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Projection of a camera (CameraParameters). */
@Keep
public enum ProjectionType {
}
