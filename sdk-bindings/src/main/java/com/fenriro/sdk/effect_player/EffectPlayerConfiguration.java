package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines Fenriro effect player's configuration.
 */
@Keep
public interface EffectPlayerConfiguration {
    /**
     * Returns a native-backed configuration for a player of the given size.
     * @param width effect player width.
     * @param height effect player height.
     */
    @NonNull
    public static EffectPlayerConfiguration create(int width, int height)
    {
        return CppProxy.create(width, height);
    }

    /**
     * The configuration is held by the native object; this class only keeps its handle.
     */
    @Keep
    final class CppProxy implements EffectPlayerConfiguration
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

        @NonNull
        public static native EffectPlayerConfiguration create(int width, int height);
    }
}
