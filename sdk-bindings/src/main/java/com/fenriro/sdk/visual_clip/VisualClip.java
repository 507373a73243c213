/*
 * Java side of a native thumbnail processor, exposed as an interface whose static factory hands
 * off to a native create that returns a CppProxy wrapping a native handle. Each process call
 * forwards that handle and its arguments to native code, which returns the resulting strings. The
 * proxy releases its native object at most once, either through an explicit
 * _djinni_private_destroy call or from finalize, and process must only be called before that
 * release.
 */
package com.fenriro.sdk.visual_clip;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Creates thumbnails from videos.
 */
@Keep
public interface VisualClip {
    /**
     * Creates visual clip instance.
     *
     * @param licenseToken     - Fenriro token.
     * @param licenseDirs      - directory, where license data is placed.
     * @param visualClipLogger - listener, may be null.
     * @return Visual clip instance.
     */
    @Nullable
    static VisualClip create(@NonNull String licenseToken, @NonNull String licenseDirs, @Nullable VisualClipListener visualClipLogger) {
        // The annotation allows a null result, so callers must check it before calling process.
        return CppProxy.create(licenseToken, licenseDirs, visualClipLogger);
    }

    /**
     * Performs processing.
     *
     * @param videos       - videos.
     * @param thumbWidth   - thumb width.
     * @param thumbHeight  - thumb height.
     * @return Processing result.
     */
    @NonNull
    ArrayList<String> process(@NonNull ArrayList<VisualClipVideo> videos,
                              int thumbWidth,
                              int thumbHeight);

    @Keep
    final class CppProxy implements VisualClip
    {
        /**
         * Handle to the native object, passed back on every native call; the constructor
         * guarantees it is non-zero.
         */
        private final long nativeRef;
        /**
         * Flips to true on the first release, so nativeDestroy runs at most once even if explicit
         * release and finalize both happen.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refusing a zero handle means any constructed proxy refers to a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet is atomic: only the first caller sees false and frees the handle, and
            // every later call, finalize included, sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native object if the owner never did so explicitly; otherwise this is a
            // no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        @Nullable
        public static native VisualClip create(@NonNull String licenseToken, @NonNull String licenseDirs, @Nullable VisualClipListener visualClipLogger);

        private native ArrayList<String> native_process(long _nativeRef, ArrayList<VisualClipVideo> videos, int thumbWidth, int thumbHeight);

        @Override
        public ArrayList<String> process(ArrayList<VisualClipVideo> videos, int thumbWidth, int thumbHeight)
        {
            // This check runs only when JVM assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_process(this.nativeRef, videos, thumbWidth, thumbHeight);
        }
    }
}
