/*
 * Exposes a video object held in native code: it loads video by path or by file descriptor, with
 * an optional listener, and reports frame size, the current path, the rotation angle and the
 * texture filtering mode. It also offers views of the same object as Media and as Image. The
 * nested CppProxy forwards every call to a private native method with its stored handle, and uses
 * an atomic flag so that the handle is released once only.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * @brief Represents video.
  */
@Keep
public interface Video  {
    /** Returns path to loading video */
    @NonNull String getCurrentVideo();
    /**
     * Returns video frame's width
     */
    int getWidth();
    /**
     * Returns video frame's height
     */
    int getHeight();
    /**
     * Loads a video.
     *
     * @param path    Relative path to the file.
     * @param listener Loading result listener.
     */
    void load(@NonNull String path, @Nullable VideoLoadingResultListener listener);
    /**
     * Loads a video from a file descriptor.
     *
     * @param fd      File descriptor to the file.
     * @param listener Loading result listener.
     */
    void loadByFd(int fd, @Nullable VideoLoadingResultListener listener);
    /**
     * Both conversions are answered entirely by native code and may return null, so callers must
     * check each result.
     */
    @Nullable Media asMedia();
    @Nullable Image asImage();
    /** Returns video rotation on an angle to be rendered with */
    float getRotationAngle();
    /**
     * Sets new filtering mode for video texture
     */
    void setFilteringMode(@NonNull TextureFilteringMode filtering);
    /**
     * Returns used filtering mode
     */
    @NonNull TextureFilteringMode getFilteringMode();

    /**
     * Keeps only the native handle and the release flag, so width, height and the current path are
     * read fresh from native code on every call.
     */
    @Keep
    final class CppProxy implements Video
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle, so every constructed proxy points at a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes release idempotent: a second explicit call, or finalize after an
            // explicit call, finds the flag set and skips nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // The finalizer releases the handle through the same once-only path before running the
            // superclass finalizer.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        final public String getCurrentVideo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCurrentVideo(this.nativeRef);
        }
        private native String native_getCurrentVideo(long _nativeRef);

        @Override
        final public int getWidth()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        final public int getHeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        @Override
        final public void load(String path, VideoLoadingResultListener listener)
        {
            // Path and listener are both handed to native code; the listener may be null, and any
            // reporting back through it happens on the native side.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_load(this.nativeRef, path, listener);
        }
        private native void native_load(long _nativeRef, String path, VideoLoadingResultListener listener);

        @Override
        final public void loadByFd(int fd, VideoLoadingResultListener listener)
        {
            // Passes the raw integer descriptor and the listener to native code unchanged; no
            // checks are made on either in Java.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_loadByFd(this.nativeRef, fd, listener);
        }
        private native void native_loadByFd(long _nativeRef, int fd, VideoLoadingResultListener listener);

        @Override
        final public Media asMedia()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asMedia(this.nativeRef);
        }
        private native Media native_asMedia(long _nativeRef);

        @Override
        final public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);

        @Override
        final public float getRotationAngle()
        {
            // Returned as a float from native code with no conversion or range check in Java.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRotationAngle(this.nativeRef);
        }
        private native float native_getRotationAngle(long _nativeRef);

        @Override
        final public void setFilteringMode(TextureFilteringMode filtering)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFilteringMode(this.nativeRef, filtering);
        }
        private native void native_setFilteringMode(long _nativeRef, TextureFilteringMode filtering);

        @Override
        final public TextureFilteringMode getFilteringMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFilteringMode(this.nativeRef);
        }
        private native TextureFilteringMode native_getFilteringMode(long _nativeRef);
    }
}
