/*
 * Immutable pair holding a processor status and optional frame data, both set once in the
 * constructor and read back through the getters.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FrameData;

@Keep
public final class ProcessorResult {

    @NonNull
    final ProcessorStatus status;

    /**
     * Nullable, so getFrameData can return null and callers must check it.
     */
    @Nullable
    final FrameData frameData;

    public ProcessorResult(@NonNull ProcessorStatus status,
                           @Nullable FrameData frameData) {
        this.status = status;
        this.frameData = frameData;
    }

    @NonNull
    public ProcessorStatus getStatus() {
        return this.status;
    }

    @Nullable
    public FrameData getFrameData() {
        return this.frameData;
    }

    @Override
    public String toString() {
        // String concatenation prints a missing frame as "null".
        return "ProcessorResult{" +
                "status=" + status + "," +
                "frameData=" + frameData +
                "}";
    }

}
