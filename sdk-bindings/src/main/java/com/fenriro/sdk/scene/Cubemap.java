/*
 * Loads a cubemap either from a Resource object or from a path string, and can expose the loaded
 * result as an Image. CppProxy passes each request with its nativeRef to native code, so loading
 * and any failure handling happen outside Java. Neither load method returns a status or declares a
 * checked exception.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface Cubemap
{


    /**
     * resource is nullable and is forwarded as is, including null.
     */
    void loadResource(@Nullable Resource resource);


    void load(@NonNull String path);


    /**
     * Declared nullable, so callers must check the result before use.
     */
    @Nullable Image asImage();


@Keep
final static class CppProxy implements Cubemap
    {

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every live proxy points at a non-zero native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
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

        @Override
        public void load(String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_load(this.nativeRef, path);
        }
        private native void native_load(long _nativeRef, String path);

        @Override
        public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
