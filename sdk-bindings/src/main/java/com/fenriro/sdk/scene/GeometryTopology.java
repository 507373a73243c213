package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Geometry topology a material draws with (Material.setTopology). */
@Keep
public enum GeometryTopology {
}
