package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of an image asset (AssetManager.createImage). */
@Keep
public enum ImageType {
}
