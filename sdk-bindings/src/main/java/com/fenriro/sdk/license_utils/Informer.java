/*
 * Sends one event, described by a type string and a data string, through a static native call that
 * can also take a license manager. The interface's sendEvent forwards straight to the proxy's
 * static native method, so no instance is needed. The proxy also holds the usual non-zero handle
 * and destroy-once flag.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Informer {
    /**
     * licenseManager may be null, while both strings are annotated non-null.
     */
    public static void sendEvent(@Nullable LicenseManager licenseManager,
                                 @NonNull String eventType,
                                 @NonNull String eventData) {
        CppProxy.sendEvent(licenseManager, eventType, eventData);
    }
    @Keep
    final class CppProxy implements Informer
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
            // getAndSet lets only the first caller free the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Static native method that runs without any proxy instance or handle.
         */
        public static native void sendEvent(@Nullable LicenseManager licenseManager, @NonNull String eventType, @NonNull String eventData);
    }
}
