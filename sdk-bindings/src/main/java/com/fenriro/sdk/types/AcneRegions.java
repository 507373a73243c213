package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Acne regions of a frame (FrameData.getAcneRegions). */
@Keep
public final class AcneRegions {
}
