/*
 * Wraps a native face with a read-only name, a settable integer index and an optional Mesh.
 * CppProxy forwards each getter and setter with its nativeRef, so getIndex after setIndex reads
 * back whatever the native object stores; nothing is cached in Java.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface Face
{


    @NonNull String getName();


    int getIndex();


    /**
     * Any int is passed through; no range check happens on the Java side, so a negative index
     * reaches native code unchanged.
     */
    void setIndex(int index);


    /**
     * faceMesh may be null, and getFaceMesh is likewise declared nullable.
     */
    void setFaceMesh(@Nullable Mesh faceMesh);


    @Nullable Mesh getFaceMesh();


@Keep
final static class CppProxy implements Face
    {

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, and it refuses a zero nativeRef, so every proxy that exists holds a non-zero
         * handle for its whole life.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native face if the collector finalizes the proxy; the destroyed flag makes
         * this a no-op after an explicit release.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public int getIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIndex(this.nativeRef);
        }
        private native int native_getIndex(long _nativeRef);

        @Override
        public void setIndex(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setIndex(this.nativeRef, index);
        }
        private native void native_setIndex(long _nativeRef, int index);

        @Override
        public void setFaceMesh(Mesh faceMesh)
        {
            // Checked only when assertions are enabled for this class.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFaceMesh(this.nativeRef, faceMesh);
        }
        private native void native_setFaceMesh(long _nativeRef, Mesh faceMesh);

        @Override
        public Mesh getFaceMesh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFaceMesh(this.nativeRef);
        }
        private native Mesh native_getFaceMesh(long _nativeRef);
    }
}
