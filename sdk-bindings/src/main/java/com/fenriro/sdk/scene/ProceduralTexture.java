/*
 * Java side of a native procedural texture: callers hold the interface, and the nested proxy turns
 * each call into a native call keyed by a stored handle. The source image can be set and read
 * back, and the same object can be viewed as an image or as a camera composer. The proxy releases
 * its native side at most once, whether release comes from an explicit call or from the garbage
 * collector.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface ProceduralTexture {

    @NonNull
    ProceduralAlgorithmType getAlgorithmType();

    void setSrcImage(@Nullable Image image);

    @Nullable
    Image getSrcImage();

    @Nullable
    Image asImage();

    /**
     * Both views are nullable, so callers must check the result before using it.
     */
    @Nullable
    CameraComposer asCameraComposer();


    /**
     * The constructor is private, so no Java code outside this class can build a proxy. A zero
     * handle is rejected with a RuntimeException because it cannot name a native object.
     */
    @Keep
    final class CppProxy implements ProceduralTexture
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
            // getAndSet does the test and the mark in one atomic step. Two threads, or an explicit
            // call followed by finalization, therefore cannot both reach nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public ProceduralAlgorithmType getAlgorithmType() {
            // This guard runs only when the JVM has assertions enabled. With assertions off, the
            // call goes straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAlgorithmType(this.nativeRef);
        }
        private native ProceduralAlgorithmType native_getAlgorithmType(long _nativeRef);

        @Override
        public void setSrcImage(Image srcImage) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setSrcImage(this.nativeRef, srcImage);
        }
        private native void native_setSrcImage(long _nativeRef, Image srcImage);

        @Override
        public Image getSrcImage() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSrcImage(this.nativeRef);
        }
        private native Image native_getSrcImage(long _nativeRef);

        @Override
        public Image asImage() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);

        @Override
        public CameraComposer asCameraComposer() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCameraComposer(this.nativeRef);
        }
        private native CameraComposer native_asCameraComposer(long _nativeRef);
    }
}
