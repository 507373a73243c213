package com.fenriro.sdk.visual_clip;

import androidx.annotation.Keep;

/** Listener given to VisualClip.create. */
@Keep
public interface VisualClipListener {
}
