package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * License access backed by native code. Every call goes through CppProxy.
 */
@Keep
public interface LicenseManager {

    /**
     * Creates instance of {@link LicenseManager} with the given license data.
     * @param license - license data.
     * @return LicenseManager instance or null.
     */
    @Nullable
    public static LicenseManager create(@NonNull String license) {
        // May return null, so callers must check the result before calling isExpired, getJson or
        // getChecksum.
        return CppProxy.create(license);
    }

    /**
     * Returns the singleton instance.
     * @return LicenseManager instance or null
     */
    @Nullable
    public static LicenseManager instance() {
        // May return null, like create. Check the result before use.
        return CppProxy.instance();
    }

    /**
     * Get info from license and check it is expired or not.
     * @return license status.
     */
    @NonNull
    LicenseStatus isExpired();

    /**
     * Get info from license as JSON and return it.
     * @return JSON as a string.
     * */
    @NonNull
    String getJson();

    /**
     * Get checksum from license and return it.
     * */
    @NonNull
    String getChecksum();

    /**
     * Same handle rules as the other proxies: the handle is non-zero, released once, and must not
     * be used after destroy.
     */
    @Keep
    final class CppProxy implements LicenseManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // A zero handle throws RuntimeException, so a proxy always refers to a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet ensures nativeDestroy runs once, even if destroy is called explicitly and
            // then again from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public LicenseStatus isExpired()
        {
            // Checked only with assertions enabled. Callers must stop using the proxy after
            // _djinni_private_destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isExpired(this.nativeRef);
        }
        private native LicenseStatus native_isExpired(long _nativeRef);

        @Override
        public String getJson()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long _nativeRef);

        @Override
        public String getChecksum()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getChecksum(this.nativeRef);
        }
        private native String native_getChecksum(long _nativeRef);
        /**
         * These native factories back the static create and instance methods above, and either may
         * yield null.
         */
        @Nullable
        public static native LicenseManager create(@NonNull String license);

        @Nullable
        public static native LicenseManager instance();

    }
}
