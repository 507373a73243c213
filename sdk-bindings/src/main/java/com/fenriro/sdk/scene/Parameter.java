/*
 * Exposes a named native shader parameter to Java through the nested CppProxy. Parameter.create
 * passes the name to a static native factory, which may return null; otherwise each typed setter
 * or getter asserts the proxy is live and forwards the stored handle and the value to a matching
 * native method. The integer, real, vector and matrix accessors and the single-coordinate setters
 * X, Y, Z and W all act on the same native object. The native object is released once, either by
 * _djinni_private_destroy or from finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Material parameter
 *
 * Parameters - variables in the shader code whose value can be assigned
 * from the application side.
 */
@Keep
public interface Parameter {
    /**
     * Create parameter for the material
     * @param name Parameter name in GLSL shader code
     * @return Material Parameter
     */
    @Nullable
    static Parameter create(@NonNull String name) {
        // Callers must handle a null result, since the native factory is declared Nullable and
        // nothing here replaces null with a default.
        return CppProxy.create(name);
    }

    /**
     * Parameter name
     * @return Parameter name in GLSL shader code
     */
    @NonNull
    String getName();

    /**
     * Set an integer value
     */
    void setInteger(int value);

    /**
     * Get integer value
     */
    int getInteger();

    /**
     * Set a real value
     */
    void setReal(float value);

    /**
     * Get a real value
     */
    float getReal();

    /**
     * Set x coordinate
     */
    void setX(float value);

    /**
     * Set y coordinate
     */
    void setY(float value);

    /**
     * Set z coordinate
     */
    void setZ(float value);

    /**
     * Set w coordinate
     */
    void setW(float value);

    /**
     * Set Vec3 value
     */
    void setVector3(@NonNull Vec3 vector);

    /**
     * Get Vec3 value
     */
    @NonNull
    Vec3 getVector3();

    /**
     * Set Vec4 value
     */
    void setVector4(@NonNull Vec4 vector);

    /**
     * Get Vec4 value
     */
    @NonNull
    Vec4 getVector4();

    /**
     * Set Mat2x4 value
     */
    void setMat2x4(@NonNull Mat2x4 matrix);

    /**
     * Get Mat2x4 value
     */
    @NonNull
    Mat2x4 getMat2x4();

    /**
     * Set Mat3x4 value
     */
    void setMat3x4(@NonNull Mat3x4 matrix);

    /**
     * Get Mat3x4 value
     */
    @NonNull
    Mat3x4 getMat3x4();

    /**
     * Set Mat4x4 value
     */
    void setMat4x4(@NonNull Mat4x4 matrix);

    /**
     * Get Mat4x4 value
     */
    @NonNull
    Mat4x4 getMat4x4();
    /**
     * Holds the only Java-side link to the native parameter; the private constructor means
     * instances are made by native code, such as the static create below.
     */
    @Keep
    final class CppProxy implements Parameter
    {
        private final long nativeRef;
        /**
         * Set once by _djinni_private_destroy and read by the assert in each forwarding method.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Throwing here keeps a zero handle out of every native call that follows.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // With two callers, for example an explicit destroy and finalize, getAndSet lets only
            // the first one, which reads false, run nativeDestroy; the second reads true and skips
            // it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // A proxy that was never destroyed explicitly is still released when it is collected;
            // super.finalize runs after the release.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Takes the GLSL name the parameter is created for; the interface-level create method only
         * delegates to this.
         */
        @Nullable
        public static native Parameter create(@NonNull String name);

        @Override
        public String getName()
        {
            // Each forwarding method begins with this assert, which runs only when Java assertions
            // are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setInteger(int value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The int is passed to the native side unchanged; no range or type check is made in
            // Java.
            native_setInteger(this.nativeRef, value);
        }
        private native void native_setInteger(long _nativeRef, int value);

        @Override
        public int getInteger()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getInteger(this.nativeRef);
        }
        private native int native_getInteger(long _nativeRef);

        @Override
        public void setReal(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setReal(this.nativeRef, value);
        }
        private native void native_setReal(long _nativeRef, float value);

        @Override
        public float getReal()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getReal(this.nativeRef);
        }
        private native float native_getReal(long _nativeRef);

        @Override
        public void setX(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Sets a single coordinate; the Java code does not show which stored value the X, Y, Z
            // and W setters change, and there are no matching single-coordinate getters.
            native_setX(this.nativeRef, value);
        }
        private native void native_setX(long _nativeRef, float value);

        @Override
        public void setY(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setY(this.nativeRef, value);
        }
        private native void native_setY(long _nativeRef, float value);

        @Override
        public void setZ(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setZ(this.nativeRef, value);
        }
        private native void native_setZ(long _nativeRef, float value);

        @Override
        public void setW(float value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setW(this.nativeRef, value);
        }
        private native void native_setW(long _nativeRef, float value);

        @Override
        public void setVector3(@NonNull Vec3 vector)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The Vec3 object is handed to the native method as it is; the Java side neither
            // copies it nor checks it for null.
            native_setVector3(this.nativeRef, vector);
        }
        private native void native_setVector3(long _nativeRef, Vec3 vector);

        @Override
        public Vec3 getVector3()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVector3(this.nativeRef);
        }
        private native Vec3 native_getVector3(long _nativeRef);

        @Override
        public void setVector4(@NonNull Vec4 vector)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setVector4(this.nativeRef, vector);
        }
        private native void native_setVector4(long _nativeRef, Vec4 vector);

        @Override
        public Vec4 getVector4()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVector4(this.nativeRef);
        }
        private native Vec4 native_getVector4(long _nativeRef);

        @Override
        public void setMat2x4(@NonNull Mat2x4 matrix)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Matrix setters follow the same pattern as the vector setters: the handle and the
            // matrix object go straight to the native method.
            native_setMat2x4(this.nativeRef, matrix);
        }
        private native void native_setMat2x4(long _nativeRef, Mat2x4 matrix);

        @Override
        public Mat2x4 getMat2x4()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMat2x4(this.nativeRef);
        }
        private native Mat2x4 native_getMat2x4(long _nativeRef);

        @Override
        public void setMat3x4(@NonNull Mat3x4 matrix)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMat3x4(this.nativeRef, matrix);
        }
        private native void native_setMat3x4(long _nativeRef, Mat3x4 matrix);

        @Override
        public Mat3x4 getMat3x4()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMat3x4(this.nativeRef);
        }
        private native Mat3x4 native_getMat3x4(long _nativeRef);

        @Override
        public void setMat4x4(@NonNull Mat4x4 matrix)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The last setter, for Mat4x4, passes its argument through unchanged like the other
            // matrix setters.
            native_setMat4x4(this.nativeRef, matrix);
        }
        private native void native_setMat4x4(long _nativeRef, Mat4x4 matrix);

        @Override
        public Mat4x4 getMat4x4()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns whatever object the native getter builds; the Java side adds no caching, so
            // each call crosses into native code again.
            return native_getMat4x4(this.nativeRef);
        }
        private native Mat4x4 native_getMat4x4(long _nativeRef);
    }
}
