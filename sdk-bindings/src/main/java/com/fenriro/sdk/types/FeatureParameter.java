package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Parameter of a recognizer feature (FrameData.addFeatureParameters, Scene.addFeatureParam). */
@Keep
public final class FeatureParameter {
}
