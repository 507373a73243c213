package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a morphing (AssetManager.createMorph). */
@Keep
public enum MorphingType {
}
