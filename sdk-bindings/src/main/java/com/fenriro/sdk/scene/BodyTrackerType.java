package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a body tracker (BodyTracker.setType). */
@Keep
public enum BodyTrackerType {
}
