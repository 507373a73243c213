/*
 * Controls a native layer's name, active flag and morphing switch from Java. create passes the
 * name to a native factory, and the nested CppProxy forwards every setter and getter to native
 * methods through its stored handle. The handle is freed once, by explicit destroy or by
 * finalization.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Layer class represents group of components and allows to manage them as a group.
 */
@Keep
public interface Layer {

    /**
     * Create a layer with name
     */
    @Nullable
    static Layer create(@NonNull String name) {
        // The native factory may return null, so check the result before use.
        return CppProxy.create(name);
    }

    /**
     * Sets layer name.
     */
    void setName(@NonNull String name);

    /**
     * Returns layer name.
     */
    @NonNull
    String getName();

    /**
     * Allows to make inactive layer.
     */
    void setActive(boolean active);

    /**
     * Check if layer is active.
     */
    boolean isActive();

    /**
     * Enables morphing for layer components
     * @param enabled enable morphing for layer components
     */
    void enableMorphing(boolean enabled);

    /**
     * Check if morphing is enabled
     */
    boolean isMorphingEnabled();

    @Keep
    final class CppProxy implements Layer {
        /**
         * Handle to the native layer, passed first to every native call.
         */
        private final long nativeRef;
        /**
         * Set on release so that destroy and finalize free the layer only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Refuses a zero handle before it can be stored.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Frees the native layer immediately; no further calls may be made on this proxy
         * afterwards.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            // Superclass finalization comes after the release, so a failure there cannot skip it.
            super.finalize();
        }

        @Override
        public void setName(String name) {
            // The name is declared non-null in the interface and is passed unchanged to native
            // code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, name);
        }

        private native void native_setName(long _nativeRef, String name);

        @Override
        public String getName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }

        private native String native_getName(long _nativeRef);

        @Override
        public void setActive(boolean active) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, active);
        }

        private native void native_setActive(long _nativeRef, boolean active);

        @Override
        public boolean isActive() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }

        private native boolean native_isActive(long _nativeRef);

        @Override
        public void enableMorphing(boolean enabled) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Only the flag is forwarded; how components react to it is decided on the native
            // side.
            native_enableMorphing(this.nativeRef, enabled);
        }

        private native void native_enableMorphing(long _nativeRef, boolean enabled);

        @Override
        public boolean isMorphingEnabled() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isMorphingEnabled(this.nativeRef);
        }

        private native boolean native_isMorphingEnabled(long _nativeRef);

        @Nullable
        public static native Layer create(@NonNull String name);
    }
}
