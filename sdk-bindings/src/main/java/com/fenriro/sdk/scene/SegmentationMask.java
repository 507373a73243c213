/*
 * Controls one native segmentation mask. Its type is read-only, an active flag can be set and read
 * back, and the mask can be viewed as an image, which may be null. Calls forward the proxy's
 * stored handle to native code, and the proxy releases its native side at most once.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface SegmentationMask {

    @NonNull
    SegmentationMaskType getMaskType();

    /**
     * The flag is kept natively, not in a Java field; isActive reads it back through its own
     * native call.
     */
    void setActive(boolean active);

    boolean isActive();

    /**
     * Nullable image view, so callers must check the result before using it.
     */
    @Nullable
    Image asImage();


    @Keep
    final class CppProxy implements SegmentationMask
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle cannot name a native mask, so construction fails with a
            // RuntimeException instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes release idempotent; explicit and finalizer-driven calls can overlap
            // without a second nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SegmentationMaskType getMaskType() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMaskType(this.nativeRef);
        }
        private native SegmentationMaskType native_getMaskType(long _nativeRef);

        @Override
        public void setActive(boolean active) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, active);
        }
        private native void native_setActive(long _nativeRef, boolean active);

        @Override
        public boolean isActive() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }
        private native boolean native_isActive(long _nativeRef);

        @Override
        public Image asImage() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
