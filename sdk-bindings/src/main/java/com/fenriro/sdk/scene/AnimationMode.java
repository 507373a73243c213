package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Mode a mesh instance plays its animation in (MeshInstance.animationChange). */
@Keep
public enum AnimationMode {
}
