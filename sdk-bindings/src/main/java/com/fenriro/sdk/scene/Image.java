/*
 * Presents a native image of one of several kinds to Java. getName and getType describe the image,
 * and each as* method asks the native side for the same object as a specific kind such as Texture,
 * Cubemap or Video, with every such result declared nullable. There is no factory here, so images
 * reach Java only as return values of native methods, for example Material.getImages. Each call
 * goes through the nested CppProxy, which forwards its nonzero handle and must not be used once
 * destroyed.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Libraries internal wrapper for any images of various types to be used in #Material.
 */
@Keep
public interface Image {

    @NonNull
    String getName();

    @NonNull
    ImageType getType();

    @Nullable
    Attachment asAttachment();

    @Nullable
    Cubemap asCubemap();

    @Nullable
    SegmentationMask asSegmentationMask();

    @Nullable
    Texture asTexture();

    @Nullable
    CameraTexture asCameraTexture();

    @Nullable
    Video asVideo();

    @Nullable
    WeightedLut asWeightedLut();

    @Nullable
    TextTexture asTextTexture();

    @Nullable
    ProceduralTexture asProceduralTexture();

    /**
     * Implements Image by forwarding to native methods; kept by name because native code
     * constructs it.
     */
    @Keep
    final class CppProxy implements Image {
        /**
         * Native handle, set once and never zero.
         */
        private final long nativeRef;
        /**
         * Ensures nativeDestroy runs at most once across explicit and finalizer release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero is rejected so no proxy can pass an empty handle to native code.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Explicit release for callers that do not want to wait for the garbage collector.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            // Called after the native release so an exception from the superclass cannot prevent
            // it.
            super.finalize();
        }

        @Override
        public String getName() {
            // Asserts liveness only when assertions are enabled, then returns the native name.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }

        private native String native_getName(long _nativeRef);

        @Override
        public ImageType getType() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The ImageType value is produced entirely by the native side.
            return native_getType(this.nativeRef);
        }

        private native ImageType native_getType(long _nativeRef);

        @Override
        public Attachment asAttachment() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Each as* result comes straight from native code and is declared nullable, so check
            // it for null before use.
            return native_asAttachment(this.nativeRef);
        }

        private native Attachment native_asAttachment(long _nativeRef);

        @Override
        public Cubemap asCubemap() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCubemap(this.nativeRef);
        }

        private native Cubemap native_asCubemap(long _nativeRef);

        @Override
        public SegmentationMask asSegmentationMask() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asSegmentationMask(this.nativeRef);
        }

        private native SegmentationMask native_asSegmentationMask(long _nativeRef);

        @Override
        public Texture asTexture() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asTexture(this.nativeRef);
        }

        private native Texture native_asTexture(long _nativeRef);

        @Override
        public CameraTexture asCameraTexture() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCameraTexture(this.nativeRef);
        }

        private native CameraTexture native_asCameraTexture(long _nativeRef);

        @Override
        public Video asVideo() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asVideo(this.nativeRef);
        }

        private native Video native_asVideo(long _nativeRef);

        @Override
        public WeightedLut asWeightedLut() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asWeightedLut(this.nativeRef);
        }

        private native WeightedLut native_asWeightedLut(long _nativeRef);

        @Override
        public TextTexture asTextTexture() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asTextTexture(this.nativeRef);
        }

        private native TextTexture native_asTextTexture(long _nativeRef);

        @Override
        public ProceduralTexture asProceduralTexture() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asProceduralTexture(this.nativeRef);
        }

        private native ProceduralTexture native_asProceduralTexture(long _nativeRef);
    }
}
