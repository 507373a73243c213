package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Trigger whose status a scene reports (Scene.getTriggerStatus). */
@Keep
public enum TriggerType {
}
