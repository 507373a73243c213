package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a scene component (Component, Entity.getComponent). */
@Keep
public enum ComponentType {
}
