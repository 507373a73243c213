package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Status of the eyes reported by a face tracker (FaceTracker.getEyesStatus). */
@Keep
public enum EyesStatus {
}
