/*
 * Forwards each Morphing call from Java to a native object through the nested CppProxy. Each
 * public method asserts the proxy has not been destroyed, then calls its private native
 * counterpart with the stored handle as the first argument. The native object is released once,
 * through _djinni_private_destroy, either when that method is called directly or later when
 * finalize runs.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Morphing with a type, a name and an optional warp mesh
 */
@Keep
public interface Morphing {
    /**
     * Returns a morphing type
     *
     * @return MorphingType
     */
    @NonNull
    MorphingType getType();

    /**
     * Returns a morphing name
     *
     * @return morphing name
     */
    @NonNull
    String getName();

    /**
     * Set grid mesh for geometric warping morphing
     *
     * @param mesh Mesh
     */
    void setWarpMesh(@Nullable Mesh mesh);

    /**
     * Get grid mesh for geometric warping morphing
     *
     * @return Mesh
     */
    @Nullable
    Mesh getWarpMesh();
    /**
     * The constructor is private and is not called in Java code shown here, so proxies come from
     * the native side holding an already valid handle.
     */
    @Keep
    final class CppProxy implements Morphing
    {
        private final long nativeRef;
        /**
         * Shared by _djinni_private_destroy and every forwarding method; once it is true it never
         * goes back to false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every later native call gets a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value and sets true atomically, so only the first caller
            // sees false and calls nativeDestroy; repeated or concurrent calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Makes release happen at garbage collection even without an explicit destroy; after
            // an explicit destroy this call is a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public MorphingType getType()
        {
            // The assert is evaluated only when Java assertions are enabled at run time.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getType(this.nativeRef);
        }
        private native MorphingType native_getType(long _nativeRef);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setWarpMesh(@Nullable Mesh mesh)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setWarpMesh(this.nativeRef, mesh);
        }
        private native void native_setWarpMesh(long _nativeRef, Mesh mesh);

        @Override
        public Mesh getWarpMesh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWarpMesh(this.nativeRef);
        }
        private native Mesh native_getWarpMesh(long _nativeRef);
    }
}
