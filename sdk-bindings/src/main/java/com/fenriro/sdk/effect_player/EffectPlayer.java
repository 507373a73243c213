package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.PixelBuffer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws the current effect over the frames of its frame processor into the current surface.
 */
@Keep
public interface EffectPlayer {
    /**
     * Sets the graphics API that players created afterwards render with.
     * @param backend render backend.
     */
    public static void setRenderBackend(@NonNull RenderBackendType backend)
    {
        CppProxy.setRenderBackend(backend);
    }

    /**
     * Returns a native-backed player, or null as the annotation allows, so callers must check the
     * result.
     * @param config player configuration.
     */
    @Nullable
    public static EffectPlayer create(@NonNull EffectPlayerConfiguration config)
    {
        return CppProxy.create(config);
    }

    /**
     * Called when the surface to draw into has been created.
     * @param width surface width.
     * @param height surface height.
     */
    void surfaceCreated(int width, int height);

    /**
     * Called when the surface size has changed.
     * @param width surface width.
     * @param height surface height.
     */
    void surfaceChanged(int width, int height);

    void surfaceDestroyed();

    void playbackPlay();

    void playbackPause();

    void playbackStop();

    @NonNull
    EffectPlayerPlaybackState getPlaybackState();

    /**
     * Draws a frame.
     * @param frameData frame to draw, may be null.
     * @return the drawn frame's number, or a negative value when nothing was drawn.
     */
    long drawWithExternalFrameData(@Nullable FrameData frameData);

    @NonNull
    EffectManager effectManager();

    @NonNull
    InputManager inputManager();

    /**
     * Sets the processor whose frames are drawn. Null clears it.
     */
    void setFrameProcessor(@Nullable FrameProcessor frameProcessor);

    /**
     * Reads back the pixels of the last drawn frame.
     */
    @Nullable
    PixelBuffer readPixels();

    /**
     * Every call forwards to the native effect player.
     */
    @Keep
    final class CppProxy implements EffectPlayer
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
        public void surfaceCreated(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceCreated(this.nativeRef, width, height);
        }

        private native void native_surfaceCreated(long _nativeRef, int width, int height);

        @Override
        public void surfaceChanged(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceChanged(this.nativeRef, width, height);
        }

        private native void native_surfaceChanged(long _nativeRef, int width, int height);

        @Override
        public void surfaceDestroyed()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_surfaceDestroyed(this.nativeRef);
        }

        private native void native_surfaceDestroyed(long _nativeRef);

        @Override
        public void playbackPlay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackPlay(this.nativeRef);
        }

        private native void native_playbackPlay(long _nativeRef);

        @Override
        public void playbackPause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackPause(this.nativeRef);
        }

        private native void native_playbackPause(long _nativeRef);

        @Override
        public void playbackStop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_playbackStop(this.nativeRef);
        }

        private native void native_playbackStop(long _nativeRef);

        @Override
        public EffectPlayerPlaybackState getPlaybackState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPlaybackState(this.nativeRef);
        }

        private native EffectPlayerPlaybackState native_getPlaybackState(long _nativeRef);

        @Override
        public long drawWithExternalFrameData(FrameData frameData)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_drawWithExternalFrameData(this.nativeRef, frameData);
        }

        private native long native_drawWithExternalFrameData(long _nativeRef, FrameData frameData);

        @Override
        public EffectManager effectManager()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_effectManager(this.nativeRef);
        }

        private native EffectManager native_effectManager(long _nativeRef);

        @Override
        public InputManager inputManager()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_inputManager(this.nativeRef);
        }

        private native InputManager native_inputManager(long _nativeRef);

        @Override
        public void setFrameProcessor(FrameProcessor frameProcessor)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFrameProcessor(this.nativeRef, frameProcessor);
        }

        private native void native_setFrameProcessor(long _nativeRef, FrameProcessor frameProcessor);

        @Override
        public PixelBuffer readPixels()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_readPixels(this.nativeRef);
        }

        private native PixelBuffer native_readPixels(long _nativeRef);

        public static native void setRenderBackend(RenderBackendType backend);

        @Nullable
        public static native EffectPlayer create(EffectPlayerConfiguration config);
    }
}
