package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An effect loaded by EffectManager.
 */
@Keep
public interface Effect {
    /**
     * Returns the url the effect was loaded from.
     */
    @NonNull
    String url();

    /**
     * Evaluates a script in the effect's context.
     * @param script JS code.
     * @param callback receives the script's result, may be null.
     */
    void evalJs(@NonNull String script, @Nullable JsCallback callback);

    /**
     * Calls a JS method of the effect.
     * @param method method name.
     * @param param argument passed to the method.
     */
    void callJsMethod(@NonNull String method, @NonNull String param);

    /**
     * Every call forwards to the native effect.
     */
    @Keep
    final class CppProxy implements Effect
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
        public String url()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_url(this.nativeRef);
        }

        private native String native_url(long _nativeRef);

        @Override
        public void evalJs(String script, JsCallback callback)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_evalJs(this.nativeRef, script, callback);
        }

        private native void native_evalJs(long _nativeRef, String script, JsCallback callback);

        @Override
        public void callJsMethod(String method, String param)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_callJsMethod(this.nativeRef, method, param);
        }

        private native void native_callJsMethod(long _nativeRef, String method, String param);
    }
}
