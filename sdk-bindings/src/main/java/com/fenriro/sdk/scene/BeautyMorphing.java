package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This interface holds morphing's asset data and functional. It can be inherited with specific
 * morph implementation.
 */
@Keep
public interface BeautyMorphing
{
    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    void setFaceWeight(float weight);

    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    float getFaceWeight();

    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    void setNoseWeight(float weight);

    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    float getNoseWeight();

    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    void setEyesWeight(float weight);

    /**
     * Morph weight for effective face 3D mesh. 0 means default face state, while positive value
     * describes effect.
     */
    float getEyesWeight();

    @Keep
    final class CppProxy implements BeautyMorphing
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so no proxy exists without a native object
            // behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet is atomic, so only the first destroy reaches nativeDestroy. A later call
            // or finalize does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // This frees the native morphing object when the proxy is collected without an
            // explicit destroy.
            _djinni_private_destroy();
            super.finalize();
        }

        private native void native_setFaceWeight(long _nativeRef, float weight);

        @Override
        public void setFaceWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // A weight of 0 means the default face state and a positive value applies the effect.
            // Java does no clamping, so negative values reach native code as they are.
            native_setFaceWeight(this.nativeRef, weight);
        }

        private native float native_getFaceWeight(long _nativeRef);

        @Override
        public float getFaceWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFaceWeight(this.nativeRef);
        }

        private native void native_setNoseWeight(long _nativeRef, float weight);

        @Override
        public void setNoseWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The nose weight follows the same rule as the face weight: 0 is the default state and
            // positive values apply the effect.
            native_setNoseWeight(this.nativeRef, weight);
        }

        private native float native_getNoseWeight(long _nativeRef);

        @Override
        public float getNoseWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNoseWeight(this.nativeRef);
        }

        private native void native_setEyesWeight(long _nativeRef, float weight);

        @Override
        public void setEyesWeight(float weight)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The eyes weight follows the same rule, with no check on the Java side.
            native_setEyesWeight(this.nativeRef, weight);
        }

        private native float native_getEyesWeight(long _nativeRef);

        @Override
        public float getEyesWeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEyesWeight(this.nativeRef);
        }
    }
}
