package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FrameData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes pushed frames and hands them out processed, in push order, to the EffectPlayer that
 * draws them.
 */
@Keep
public interface FrameProcessor {
    /**
     * Creates a processor for a camera stream.
     * @param mode how frames are processed.
     * @param config processor configuration.
     */
    @Nullable
    public static FrameProcessor createRealtimeProcessor(@NonNull RealtimeProcessorMode mode, @NonNull ProcessorConfiguration config)
    {
        return CppProxy.createRealtimeProcessor(mode, config);
    }

    /**
     * Creates a processor for video frames.
     * @param config processor configuration.
     */
    @Nullable
    public static FrameProcessor createVideoProcessor(@NonNull ProcessorConfiguration config)
    {
        return CppProxy.createVideoProcessor(config);
    }

    /**
     * Creates a processor for photos.
     * @param config processor configuration.
     */
    @Nullable
    public static FrameProcessor createPhotoProcessor(@NonNull ProcessorConfiguration config)
    {
        return CppProxy.createPhotoProcessor(config);
    }

    void push(@NonNull FrameData frameData);

    /**
     * Takes the next processed frame. The result's frame data is null when there is none.
     */
    @NonNull
    ProcessorResult pop();

    /**
     * Every call forwards to the native frame processor.
     */
    @Keep
    final class CppProxy implements FrameProcessor
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void push(FrameData frameData)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_push(this.nativeRef, frameData);
        }

        private native void native_push(long _nativeRef, FrameData frameData);

        @Override
        public ProcessorResult pop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_pop(this.nativeRef);
        }

        private native ProcessorResult native_pop(long _nativeRef);

        @Nullable
        public static native FrameProcessor createRealtimeProcessor(RealtimeProcessorMode mode, ProcessorConfiguration config);

        @Nullable
        public static native FrameProcessor createVideoProcessor(ProcessorConfiguration config);

        @Nullable
        public static native FrameProcessor createPhotoProcessor(ProcessorConfiguration config);
    }
}
