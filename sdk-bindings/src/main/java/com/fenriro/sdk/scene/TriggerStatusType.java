package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Status of a scene trigger (Scene.getTriggerStatus). */
@Keep
public enum TriggerStatusType {
}
