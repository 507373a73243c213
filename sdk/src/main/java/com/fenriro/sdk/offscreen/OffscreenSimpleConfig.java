/*
 * Holds the immutable options of the offscreen player: an optional buffer allocator for output
 * bytes, the realtime processor mode, the future-frame filter flag and debug frame saving. A
 * Builder made by newBuilder sets them, with the allocator fixed when the builder is created.
 * build copies the builder's fields into a new config, so later builder changes do not affect
 * configs already built.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.RealtimeProcessorMode;

@Deprecated
@Keep
public final class OffscreenSimpleConfig {

    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;
    @Nullable
    private final BufferAllocator bufferAllocator;
    private final RealtimeProcessorMode realtimeProcessorMode;
    private final boolean useFutureFrameFilter;

    @Keep
    public static class Builder {

        /**
         * Defaults are no debug saving, every 100th frame once saving is enabled, processor mode
         * SYNC_WHEN_EFFECT_LOADED and no future-frame filter.
         */
        private boolean debugSaveFrames = false;
        private int debugSaveFramesDivider = 100;
        @Nullable
        private final BufferAllocator bufferAllocator;
        private RealtimeProcessorMode realtimeProcessorMode = RealtimeProcessorMode.SYNC_WHEN_EFFECT_LOADED;
        private boolean useFutureFrameFilter = false;

        private Builder(@Nullable BufferAllocator bufferAllocator) {
            this.bufferAllocator = bufferAllocator;
        }

        @NonNull
        public Builder setDebugSaveFrames(boolean debugSaveFrames) {
            this.debugSaveFrames = debugSaveFrames;
            return this;
        }

        @NonNull
        public Builder setDebugSaveFramesDivider(int debugSaveFramesDivider) {
            this.debugSaveFramesDivider = debugSaveFramesDivider;
            return this;
        }

        @NonNull
        public Builder setRealtimeProcessorMode(RealtimeProcessorMode mode) {
            this.realtimeProcessorMode = mode;
            return this;
        }

        @NonNull
        public Builder setUseFutureFrameFilter(boolean use) {
            this.useFutureFrameFilter = use;
            return this;
        }

        @NonNull
        public OffscreenSimpleConfig build() {
            return new OffscreenSimpleConfig(this);
        }
    }

    private OffscreenSimpleConfig(Builder builder) {
        this.bufferAllocator = builder.bufferAllocator;
        this.debugSaveFrames = builder.debugSaveFrames;
        this.debugSaveFramesDivider = builder.debugSaveFramesDivider;
        this.realtimeProcessorMode = builder.realtimeProcessorMode;
        this.useFutureFrameFilter = builder.useFutureFrameFilter;
    }

    /**
     * With a null allocator, the player thread allocates direct buffers itself.
     */
    public static Builder newBuilder(@Nullable BufferAllocator bufferAllocator) {
        return new Builder(bufferAllocator);
    }

    @Nullable
    public BufferAllocator getBufferAllocator() {
        return bufferAllocator;
    }

    public RealtimeProcessorMode getRealtimeProcessorMode() {
        return realtimeProcessorMode;
    }

    public boolean getUseFutureFrameFilter() {
        return useFutureFrameFilter;
    }

    /**
     * True for frames whose number is a multiple of the divider while saving is on; a divider of
     * 100 selects 0, 100, 200. A divider of 0 throws ArithmeticException only when saving is on,
     * since the modulo is skipped otherwise.
     */
    public boolean isSaveFrame(int frameNumber) {
        return debugSaveFrames && (frameNumber % debugSaveFramesDivider == 0);
    }
}
