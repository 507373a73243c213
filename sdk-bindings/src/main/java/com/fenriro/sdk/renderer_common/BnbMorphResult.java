package com.fenriro.sdk.renderer_common;

import androidx.annotation.Keep;

/** Result of RendererCommon.morphMeshLandmarks. */
@Keep
public final class BnbMorphResult {
}
