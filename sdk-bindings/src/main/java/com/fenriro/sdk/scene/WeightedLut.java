/*
 * Exposes a weighted lookup table held in native code: it loads from a Resource or a path, keeps a
 * float weight that controls how strongly the table acts on the input color, and can be viewed as
 * an Image. The nested CppProxy forwards each call with its native handle, and an atomic flag
 * keeps the release of that handle to a single run.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * @brief Represents weighted lut.
  */
@Keep
public interface WeightedLut  {
    /**
     * Passes the Resource, which may be null, straight to native code.
     */
    void loadResource(@Nullable Resource resource);
    /** Sets lut's influence on the input color */
    void setWeight(float weight);
    /** Gets lut's influence on the input color */
    float getWeight();
    /** Loads lut texture through path. */
    void load(@NonNull String path);
    @Nullable Image asImage();

    /**
     * Holds a nonzero native handle and a release flag; the weight and loaded data exist only on
     * the native side.
     */
    @Keep
    final class CppProxy implements WeightedLut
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
            // Only the caller that first sets the flag calls nativeDestroy, so explicit release
            // and finalization never free the handle twice.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Reuses the once-only release, then lets the superclass finalizer run.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void loadResource(Resource resource)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_loadResource(this.nativeRef, resource);
        }
        private native void native_loadResource(long _nativeRef, Resource resource);

        /**
         * The weight goes to native code unchanged; Java code applies no clamping or range check.
         */
        @Override
        final public void setWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setWeight(this.nativeRef, weight);
        }
        private native void native_setWeight(long _nativeRef, float weight);

        @Override
        final public float getWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWeight(this.nativeRef);
        }
        private native float native_getWeight(long _nativeRef);

        @Override
        final public void load(String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_load(this.nativeRef, path);
        }
        private native void native_load(long _nativeRef, String path);

        @Override
        final public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
