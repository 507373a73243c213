package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** State of the eyes in a frame (FrameData.getEyesState). */
@Keep
public final class EyesState {
}
