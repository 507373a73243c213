/*
 * Gives callers a native processor configuration and lets them toggle three feature flags on it,
 * each setter forwarding directly to a native method through the proxy's handle. create delegates
 * to a static native factory that may return null, so callers must check the result before use. As
 * in the other proxies here, the handle must be non-zero, is released once through the destroyed
 * flag, and each setter asserts that the proxy is still live.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines Fenriro processor's configuration.
 */
@Keep
public interface ProcessorConfiguration {
    @Nullable
    public static ProcessorConfiguration create()
    {
        // Static interface method that hands off to the nested proxy's native factory; a null
        // return means no configuration was produced.
        return CppProxy.create();
    }

    /**
     * Enables or disables Future Filter effects feature.
     * @param enabled parameter.
     */
    void setUseFutureFilter(boolean enabled);

    /**
     * Enables or disables Future Interpolate effects feature.
     * @param enabled parameter.
     */
    void setUseFutureInterpolate(boolean enabled);
    
    /**
     * Enables or disables offline mode feature.
     * @param enabled parameter.
     */
    void setUseOfflineMode(boolean enabled);
  
    @Keep
    final class CppProxy implements ProcessorConfiguration
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // A zero handle fails fast here instead of reaching a native setter.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller sees false, so the native object is freed exactly once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setUseFutureFilter(boolean enabled)
        {
            // The check runs only with assertions enabled; otherwise a setter called after destroy
            // still passes the handle through.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseFutureFilter(this.nativeRef, enabled);
        }

        private native void native_setUseFutureFilter(long _nativeRef, boolean enabled);

        @Override
        public void setUseFutureInterpolate(boolean enabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseFutureInterpolate(this.nativeRef, enabled);
        }

        private native void native_setUseFutureInterpolate(long _nativeRef, boolean enabled);
        
        @Override
        public void setUseOfflineMode(boolean enabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseOfflineMode(this.nativeRef, enabled);
        }
      
        private native void native_setUseOfflineMode(long _nativeRef, boolean enabled);
        /**
         * Static native method, so it needs no existing proxy or handle to produce one.
         */
        @Nullable
        public static native ProcessorConfiguration create();
    }
}
