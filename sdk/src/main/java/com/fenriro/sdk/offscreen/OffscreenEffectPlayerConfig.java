/*
 * Immutable settings for the offscreen player, created through a Builder. The Builder fixes the
 * effect size and an optional buffer allocator and gives defaults for the debug and processing
 * options. The package-private size getters put the size in portrait orientation (shorter side as
 * width), and that feeds the EffectPlayerConfiguration. getSimpleConfig copies the remaining
 * options into an OffscreenSimpleConfig and leaves the size out.
 */
package com.fenriro.sdk.offscreen;

import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.RealtimeProcessorMode;

@Deprecated
@Keep
public class OffscreenEffectPlayerConfig {
    private final int fxWidth;
    private final int fxHeight;

    private final @Nullable BufferAllocator bufferAllocator;

    private final boolean debugSaveFrames;
    /**
     * Stored as given; nothing here rejects zero or negative values.
     */
    private final int debugSaveFramesDivider;
    private final RealtimeProcessorMode realtimeProcessorMode;
    private final boolean useFutureFrameFilter;

    private OffscreenEffectPlayerConfig(Builder builder) {
        fxWidth = builder.fxWidth;
        fxHeight = builder.fxHeight;
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
        realtimeProcessorMode = builder.realtimeProcessorMode;
        useFutureFrameFilter = builder.useFutureFrameFilter;
    }

    /**
     * Takes the width and height from the Size; the allocator may be null.
     */
    public static Builder newBuilder(@NonNull Size fxSize, @Nullable BufferAllocator bufferAllocator) {
        return new Builder(fxSize.getWidth(), fxSize.getHeight(), bufferAllocator);
    }

    /**
     * Returns the shorter side whatever the orientation, so 1280x720 and 720x1280 both give 720;
     * same value as getMinDimension.
     */
    int getVerticalPictureWidth() {
        return Math.min(fxWidth, fxHeight);
    }

    int getMinDimension() {
        return Math.min(fxWidth, fxHeight);
    }

    int getMaxDimension() {
        return Math.max(fxWidth, fxHeight);
    }

    /**
     * Returns the longer side, 1280 in the example above; same value as getMaxDimension.
     */
    int getVerticalPictureHeight() {
        return Math.max(fxWidth, fxHeight);
    }

    public RealtimeProcessorMode getRealtimeProcessorMode() {
        return realtimeProcessorMode;
    }

    public boolean getUseFutureFrameFilter() {
        return useFutureFrameFilter;
    }

    @NonNull
    EffectPlayerConfiguration getEffectPlayerConfig() {
        // The effect player always gets portrait dimensions, even for a landscape size.
        return EffectPlayerConfiguration.create(getVerticalPictureWidth(), getVerticalPictureHeight());
    }

    public @NonNull OffscreenSimpleConfig getSimpleConfig() {
        // Builds a new instance on each call, and the effect size is not carried over.
        return OffscreenSimpleConfig.newBuilder(bufferAllocator)
                .setDebugSaveFrames(debugSaveFrames)
                .setDebugSaveFramesDivider(debugSaveFramesDivider)
                .setRealtimeProcessorMode(realtimeProcessorMode)
                .setUseFutureFrameFilter(useFutureFrameFilter)
                .build();
    }

    @Keep
    public static class Builder {
        private final int fxWidth;
        private final int fxHeight;
        private final @Nullable BufferAllocator bufferAllocator;
        /**
         * Defaults: frame saving off, divider 100, SYNC_WHEN_EFFECT_LOADED mode, and the
         * future-frame filter off.
         */
        private boolean debugSaveFrames = false;
        private int debugSaveFramesDivider = 100;
        private RealtimeProcessorMode realtimeProcessorMode = RealtimeProcessorMode.SYNC_WHEN_EFFECT_LOADED;
        private boolean useFutureFrameFilter = false;

        public Builder(int fxWidth, int fxHeight, @Nullable BufferAllocator bufferAllocator) {
            this.fxWidth = fxWidth;
            this.fxHeight = fxHeight;
            this.bufferAllocator = bufferAllocator;
        }

        public @NonNull Builder setDebugSaveFrames(boolean flag) {
            debugSaveFrames = flag;
            return this;
        }

        public @NonNull Builder setDebugSaveFramesDivider(int divider) {
            debugSaveFramesDivider = divider;
            return this;
        }

        /**
         * A null mode is accepted without a check.
         */
        public @NonNull Builder setRealtimeProcessorMode(RealtimeProcessorMode mode) {
            realtimeProcessorMode = mode;
            return this;
        }

        public @NonNull Builder setUseFutureFrameFilter(boolean flag) {
            useFutureFrameFilter = flag;
            return this;
        }

        public @NonNull  OffscreenEffectPlayerConfig build() {
            // The values are copied into final fields, so later setter calls on this builder do
            // not change configs already built.
            return new OffscreenEffectPlayerConfig(this);
        }
    }
}
