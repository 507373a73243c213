package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Source of external face data (FrameData.addExternalFaceData). */
@Keep
public enum FaceDataSource {
}
