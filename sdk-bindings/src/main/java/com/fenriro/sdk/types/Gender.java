package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Gender reported by a face tracker (FaceTracker.getGender). */
@Keep
public enum Gender {
}
