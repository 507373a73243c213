package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Filtering mode of a texture, video or attachment. */
@Keep
public enum TextureFilteringMode {
}
