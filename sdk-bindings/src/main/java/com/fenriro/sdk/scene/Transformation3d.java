/*
 * Exposes the translation, rotation and scale of a 3D object as Vec3 values stored in native code,
 * plus a view of the same object as a Component. The static create method on the interface
 * delegates to a native factory in CppProxy. CppProxy wraps a native handle and forwards each
 * getter and setter together with it. An atomic flag makes sure the handle is released once only,
 * either explicitly or on finalization.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * @brief Represents transform for 3D object.
  */
@Keep
public interface Transformation3d  {
    /** Sets translation */
    void setTranslation(@NonNull Vec3 translation);
    /** Gets translation */
    @NonNull Vec3 getTranslation();
    /** Sets rotation */
    void setRotation(@NonNull Vec3 rotation);
    /** Gets rotation */
    @NonNull Vec3 getRotation();
    /** Sets scale */
    void setScale(@NonNull Vec3 scale);
    /** Gets scale */
    @NonNull Vec3 getScale();
    /**
     * Returns the native side's Component for this transform; the result is nullable, so callers
     * must check it before use.
     */
    @Nullable Component asComponent();

    /**
     * Delegates to the native factory; the result is nullable, so callers must handle a failed
     * creation.
     */
    @Nullable static Transformation3d create() {
        return CppProxy.create();
    }

    /**
     * Final proxy that keeps no copies of translation, rotation or scale; each getter asks native
     * code again on every call.
     */
    @Keep
    final class CppProxy implements Transformation3d
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so every proxy that gets built refers to a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet lets exactly one caller release the handle, even when explicit
            // release and finalization race.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            // Runs the once-only release before handing over to the superclass finalizer.
            super.finalize();
        }

        @Override
        final public void setTranslation(Vec3 translation)
        {
            // The same destroyed-object guard precedes each instance method and is active only
            // with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTranslation(this.nativeRef, translation);
        }
        private native void native_setTranslation(long _nativeRef, Vec3 translation);

        @Override
        final public Vec3 getTranslation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTranslation(this.nativeRef);
        }
        private native Vec3 native_getTranslation(long _nativeRef);

        @Override
        final public void setRotation(Vec3 rotation)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRotation(this.nativeRef, rotation);
        }
        private native void native_setRotation(long _nativeRef, Vec3 rotation);

        @Override
        final public Vec3 getRotation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRotation(this.nativeRef);
        }
        private native Vec3 native_getRotation(long _nativeRef);

        @Override
        final public void setScale(Vec3 scale)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setScale(this.nativeRef, scale);
        }
        private native void native_setScale(long _nativeRef, Vec3 scale);

        @Override
        final public Vec3 getScale()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getScale(this.nativeRef);
        }
        private native Vec3 native_getScale(long _nativeRef);

        @Override
        final public Component asComponent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asComponent(this.nativeRef);
        }
        private native Component native_asComponent(long _nativeRef);

        /**
         * Native static factory; as a member of the proxy class it gives the interface's create
         * method a way to build an instance without calling the private constructor.
         */
        @Nullable public static native Transformation3d create();
    }
}
