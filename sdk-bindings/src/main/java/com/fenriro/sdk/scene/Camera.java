/*
 * Exposes camera settings to Java through an interface that CppProxy implements by forwarding each
 * call, with its long nativeRef handle, to a private native method. Parameters travel as an
 * immutable CameraParameters value in both directions: setParameters hands one to native code and
 * getParameters returns one produced there.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface Camera
{


    void setParameters(@NonNull CameraParameters parameters);


    @NonNull CameraParameters getParameters();


/**
 * Java side of a native object: it holds only the handle and a destroyed flag, and keeps no camera
 * state of its own.
 */
@Keep
final static class CppProxy implements Camera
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
            // getAndSet returns the previous flag, so only the first caller, whether an explicit
            // call or finalize, gets false and reaches nativeDestroy; every later call does
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public void setParameters(CameraParameters parameters)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setParameters(this.nativeRef, parameters);
        }
        private native void native_setParameters(long _nativeRef, CameraParameters parameters);

        @Override
        public CameraParameters getParameters()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParameters(this.nativeRef);
        }
        private native CameraParameters native_getParameters(long _nativeRef);
    }
}
