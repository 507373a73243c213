package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Graphics API the engine renders with. */
@Keep
public enum RenderBackendType {
    OPENGL
}
