package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Recognizer feature (Recognizer, Scene, FrameData.addFeatureParameters). */
@Keep
public enum FeatureId {
}
