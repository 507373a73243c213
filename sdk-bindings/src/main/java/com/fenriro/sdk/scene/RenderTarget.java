/*
 * Configures a native render target: sample count, pixel extent, a float scale and a set of image
 * attachments. It can also request a pixel read-back by attachment and draw-buffer index. Width
 * and height are set together through setExtent but read back through separate getters.
 * Attachments are added and removed one image at a time and listed with getAttachments. Every call
 * forwards the proxy's stored handle to a matching native method.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface RenderTarget {

    @NonNull
    String getName();

    /**
     * No range check is made on the Java side; the count goes to native code as given.
     */
    void setSamplesCount(int samplesCount);

    int getSamplesCount();

    /**
     * Width and height travel in one native call, and no setter changes only one of them.
     */
    void setExtent(int width, int height);

    int getWidth();

    /**
     * Each dimension comes from its own native call, so reading both is not one atomic step.
     */
    int getHeight();

    void setScale(float scale);

    float getScale();

    /**
     * Nullable per the annotation; the image is passed through unchanged to the native add.
     */
    void addAttachment(@Nullable Image image);

    void removeAttachment(@Nullable Image image);

    /**
     * Non-null, so callers can iterate the attachments without a null check.
     */
    @NonNull
    ArrayList<Image> getAttachments();

    /**
     * Returns nothing, and no method on this interface hands back the pixel, so the call only
     * places the request.
     */
    void requestReadPixel(int attachmentIndex, int drawbufferIndex);

    /**
     * Same handle wrapper as the other scene types: a private constructor, a zero-handle check and
     * a one-time native release.
     */
    @Keep
    final class CppProxy implements RenderTarget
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
            // The atomic swap lets both this explicit path and finalize call in safely; only the
            // first reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setSamplesCount(int samplesCount) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setSamplesCount(this.nativeRef, samplesCount);
        }
        private native void native_setSamplesCount(long _nativeRef, int samplesCount);

        @Override
        public int getSamplesCount() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSamplesCount(this.nativeRef);
        }
        private native int native_getSamplesCount(long _nativeRef);

        @Override
        public void setExtent(int width, int height) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setExtent(this.nativeRef, width, height);
        }
        private native void native_setExtent(long _nativeRef, int width, int height);

        @Override
        public int getWidth() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        public int getHeight() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        @Override
        public void setScale(float scale) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The float is forwarded unchanged with no Java-side clamping or validation.
            native_setScale(this.nativeRef, scale);
        }
        private native void native_setScale(long _nativeRef, float scale);

        @Override
        public float getScale() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getScale(this.nativeRef);
        }
        private native float native_getScale(long _nativeRef);

        @Override
        public void addAttachment(Image image) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addAttachment(this.nativeRef, image);
        }
        private native void native_addAttachment(long _nativeRef, Image image);

        @Override
        public void removeAttachment(Image image) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeAttachment(this.nativeRef, image);
        }
        private native void native_removeAttachment(long _nativeRef, Image image);

        @Override
        public ArrayList<Image> getAttachments() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAttachments(this.nativeRef);
        }
        private native ArrayList<Image> native_getAttachments(long _nativeRef);

        @Override
        public void requestReadPixel(int attachmentIndex, int drawbufferIndex) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Both indices are forwarded unchanged with no Java-side bounds check.
            native_requestReadPixel(this.nativeRef, attachmentIndex, drawbufferIndex);
        }
        private native void native_requestReadPixel(long _nativeRef, int attachmentIndex, int drawbufferIndex);
    }
}
