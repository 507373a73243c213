package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** GPU texture mask with its transform (FrameData.getBackgroundGpu, getHairGpu, getSkinGpu, getLipsGpu). */
@Keep
public final class TransformedMaskGpu {
}
