/*
 * Exposes read-only engine facts through static interface methods: a numeric version, a platform
 * string and an engine version string. They forward straight to static natives, so no instance or
 * handle is needed to query them.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface RenderInfo {


    static public int getFrxVersion() {
        return CppProxy.getFrxVersion();
    }


    @NonNull
    static public String getPlatform() {
        return CppProxy.getPlatform();
    }


    @NonNull
    static public String getEngineVersion() {
        return CppProxy.getEngineVersion();
    }


    /**
     * The proxy carries the same handle and one-time release as the other scene types, but none of
     * the static queries below use either.
     */
    @Keep
    final class CppProxy implements RenderInfo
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

        /**
         * These statics have no destroyed check because they take no handle.
         */
        public static native int getFrxVersion();

        @NonNull
        public static native String getPlatform();
        @NonNull
        public static native String getEngineVersion();
    }
}
