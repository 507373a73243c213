package com.fenriro.sdk.input;

import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.FrameProcessor;

/**
 * Source of frames for {@link com.fenriro.sdk.player.Player}. The player draws the frames pushed
 * into the input's frame processor.
 */
public interface IInput {

    /**
     * @return the frame processor that receives this input's frames.
     */
    @Nullable
    FrameProcessor frameProcessor();

    /**
     * @return timestamp in nanoseconds of the current frame.
     */
    long getFrameTimeNanos();

    /**
     * Called when the player starts using this input.
     */
    void attach();

    /**
     * Called when the player stops using this input.
     */
    void detach();
}
