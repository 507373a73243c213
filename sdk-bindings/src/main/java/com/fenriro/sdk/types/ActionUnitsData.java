package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Facial action units of a frame (FrameData.getActionUnits, addActionUnitsData). */
@Keep
public final class ActionUnitsData {
}
