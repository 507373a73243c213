/*
 * Reports the outcome of a reload through a native-backed proxy: whether it was a hot reload, and
 * the resulting effect, which may be null. Both queries assert that the proxy is still live and
 * pass its handle to native methods. The handle is freed once, by destroy or by finalization.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines result of reload.
 */
@Keep
public interface ReloadResult {
    /**
    * Checks if it was hot reload.
    */
    boolean hotReload();

    /**
     * Returns reloaded effect.
     */
    @Nullable
    Effect effect();

    @Keep
    final class CppProxy implements ReloadResult
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before it can be stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // The atomic swap guarantees a single nativeDestroy call even if destroy and finalize
            // both run.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public boolean hotReload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The native side answers directly; no value is cached on the Java side.
            return native_hotReload(this.nativeRef);
        }
        private native boolean native_hotReload(long _nativeRef);
        @Override
        public Effect effect()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns whatever native code yields, and the interface marks this as possibly null.
            return native_effect(this.nativeRef);
        }
        private native Effect native_effect(long _nativeRef);
    }
}
