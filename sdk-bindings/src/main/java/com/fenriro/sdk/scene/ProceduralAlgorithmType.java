package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Algorithm of a procedural texture (AssetManager.createProceduralTexture). */
@Keep
public enum ProceduralAlgorithmType {
}
