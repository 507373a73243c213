package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The representation of a 3D mesh
 *
 * Mesh describes the model's geometry.
 * Meshes provide access to the names of sub-geometries and animations.
 */
@Keep
public interface Mesh {
    /**
     * Mesh name
     * @return mesh name
     */
    @NonNull
    String getName();

    /**
     * Get the list of sub-geometries
     * @return the list of sub-geometries
     */
    @NonNull
    ArrayList<String> getSubGeometries();

    /**
     * Get the list of animations
     * @return the list of animations
     */
    @NonNull
    ArrayList<String> getAnimations();
    /**
     * Java handle for one native Mesh. It uses the same handle, destroy and assertion rules as the
     * other proxies in this package.
     */
    @Keep
    final class CppProxy implements Mesh
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so getName and the list getters never pass zero to native
            // code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller sees false and calls nativeDestroy; repeated or concurrent
            // calls do not release the object twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the object on collection if no explicit destroy happened first.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getName()
        {
            // Only enforced with assertions enabled; calling any getter after destroy breaks this
            // rule.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public ArrayList<String> getSubGeometries()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSubGeometries(this.nativeRef);
        }
        private native ArrayList<String> native_getSubGeometries(long _nativeRef);

        @Override
        public ArrayList<String> getAnimations()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimations(this.nativeRef);
        }
        private native ArrayList<String> native_getAnimations(long _nativeRef);
    }
}
