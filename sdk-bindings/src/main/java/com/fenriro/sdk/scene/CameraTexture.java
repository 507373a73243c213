/*
 * Wraps a native camera texture whose CameraTextureFormat can be read and changed, and which can
 * be viewed as an Image. CppProxy forwards each call with its nativeRef handle. The destroyed flag
 * is set once by _djinni_private_destroy or finalize, and when assertions are enabled it stops use
 * after release.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface CameraTexture
{


    @NonNull CameraTextureFormat getFormat();


    void setFormat(@NonNull CameraTextureFormat fmt);


    /**
     * Declared nullable: the native side may return no Image, so callers must check the result
     * before use.
     */
    @Nullable Image asImage();


@Keep
final static class CppProxy implements CameraTexture
    {

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle, so every proxy that exists holds a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first call sees false from getAndSet, so nativeDestroy runs at most once
            // per proxy, even under concurrent calls.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public CameraTextureFormat getFormat()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFormat(this.nativeRef);
        }
        private native CameraTextureFormat native_getFormat(long _nativeRef);

        @Override
        public void setFormat(CameraTextureFormat fmt)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFormat(this.nativeRef, fmt);
        }
        private native void native_setFormat(long _nativeRef, CameraTextureFormat fmt);

        @Override
        public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
