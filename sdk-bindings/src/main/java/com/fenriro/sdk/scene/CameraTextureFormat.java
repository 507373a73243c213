package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Format of a camera texture (CameraTexture.setFormat). */
@Keep
public enum CameraTextureFormat {
}
