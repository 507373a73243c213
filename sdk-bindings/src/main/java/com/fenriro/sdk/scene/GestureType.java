package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Gesture recognised for a hand (Hand.getGesture). */
@Keep
public enum GestureType {
}
