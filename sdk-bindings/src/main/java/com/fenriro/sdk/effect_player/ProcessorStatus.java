package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** Status of a FrameProcessor.pop: OK with a frame, EMPTY when the processor had no frame. */
@Keep
public enum ProcessorStatus {
    OK,
    EMPTY
}
