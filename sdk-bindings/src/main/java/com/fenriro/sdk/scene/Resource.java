/*
 * Read-only view of a native resource: whether it has loaded, and its path. Both queries forward
 * the proxy's stored handle to native code, and the proxy releases its native side at most once,
 * either explicitly or at finalization.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Resource {

    /**
     * These two members make up the whole interface, so polling is the only load signal offered;
     * there is no callback.
     */
    boolean loaded();

    @NonNull
    String path();


    @Keep
    final class CppProxy implements Resource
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
            // Only the call that flips the flag from false runs nativeDestroy, so repeated or
            // concurrent releases are harmless.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public boolean loaded() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loaded(this.nativeRef);
        }
        private native boolean native_loaded(long _nativeRef);

        @NonNull
        @Override
        public String path() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_path(this.nativeRef);
        }
        private native String native_path(long _nativeRef);
    }
}
