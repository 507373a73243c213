package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a hand tracker (HandTracker.setType). */
@Keep
public enum HandTrackerType {
}
