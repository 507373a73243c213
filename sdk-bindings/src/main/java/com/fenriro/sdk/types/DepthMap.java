package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Depth map added to a frame (FrameData.addDepthMap). */
@Keep
public final class DepthMap {
}
