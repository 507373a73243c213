package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a segmentation mask (AssetManager.createSegmentationMask). */
@Keep
public enum SegmentationMaskType {
}
