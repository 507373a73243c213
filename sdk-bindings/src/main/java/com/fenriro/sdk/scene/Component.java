/*
 * Represents a scene component that reports its ComponentType and can be viewed as one of several
 * kinds: face tracker, mesh instance, face morphing, transformation, hand tracker or body tracker.
 * Each as... method is declared nullable, so a caller reads getComponentType and then checks the
 * matching as... result for null. CppProxy forwards each call with its nativeRef, so the type test
 * and conversion take place in native code.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface Component
{


    @NonNull ComponentType getComponentType();


    /**
     * Nullable result: callers must test it for null rather than assume the conversion succeeded.
     * The same applies to every as... method below.
     */
    @Nullable FaceTracker asFaceTracker();


    @Nullable MeshInstance asMeshInstance();


    @Nullable FaceMorphing asFaceMorphing();


    @Nullable Transformation3d asTransformation();


    @Nullable HandTracker asHandTracker();


    @Nullable BodyTracker asBodyTracker();


@Keep
final static class CppProxy implements Component
    {

        /**
         * Native handle, fixed at construction and non-zero; every native call receives it as its
         * first argument.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Releases the native object early. After this call the proxy must not be used again,
         * which the assertion in each method checks when assertions are enabled.
         */
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object if the collector finalizes the proxy; when an explicit
         * release already ran, the flag turns this into a no-op.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public ComponentType getComponentType()
        {
            // Active only with assertions enabled; otherwise nothing on the Java side stops a call
            // after destruction from reaching native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getComponentType(this.nativeRef);
        }
        private native ComponentType native_getComponentType(long _nativeRef);

        @Override
        public FaceTracker asFaceTracker()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asFaceTracker(this.nativeRef);
        }
        private native FaceTracker native_asFaceTracker(long _nativeRef);

        @Override
        public MeshInstance asMeshInstance()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asMeshInstance(this.nativeRef);
        }
        private native MeshInstance native_asMeshInstance(long _nativeRef);

        @Override
        public FaceMorphing asFaceMorphing()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asFaceMorphing(this.nativeRef);
        }
        private native FaceMorphing native_asFaceMorphing(long _nativeRef);

        @Override
        public Transformation3d asTransformation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asTransformation(this.nativeRef);
        }
        private native Transformation3d native_asTransformation(long _nativeRef);

        @Override
        public HandTracker asHandTracker()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asHandTracker(this.nativeRef);
        }
        private native HandTracker native_asHandTracker(long _nativeRef);

        @Override
        public BodyTracker asBodyTracker()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asBodyTracker(this.nativeRef);
        }
        private native BodyTracker native_asBodyTracker(long _nativeRef);
    }
}
