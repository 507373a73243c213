package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Face data from an external source (FrameData.addExternalFaceData). */
@Keep
public final class ExternalFaceData {
}
