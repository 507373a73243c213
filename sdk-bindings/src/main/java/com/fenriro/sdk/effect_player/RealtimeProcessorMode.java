package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** How a realtime FrameProcessor processes frames: always synchronously, always asynchronously, or synchronously once an effect is loaded. */
@Keep
public enum RealtimeProcessorMode {
    SYNC,
    ASYNC,
    SYNC_WHEN_EFFECT_LOADED
}
