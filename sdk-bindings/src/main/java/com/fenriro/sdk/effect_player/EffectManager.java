/*
 * Java face of a native effect manager: the interface declares effect loading, listener
 * registration and size and volume settings. CppProxy implements each method by passing its stored
 * native handle and the arguments to a matching native method. Only its private constructor
 * creates a proxy, with a nonzero handle. The native object is released once, either by an
 * explicit _djinni_private_destroy or by finalize, and an atomic flag keeps these two paths from
 * releasing it twice.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.Size;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads and unloads the effects of an EffectPlayer and holds the effect and surface sizes.
 */
@Keep
public interface EffectManager {
    /**
     * Adds a listener that is told when an effect has been activated.
     */
    void addEffectActivatedListener(@NonNull EffectActivatedListener listener);

    /**
     * Counterpart of addEffectActivatedListener; pass the listener object that was added.
     */
    void removeEffectActivatedListener(@NonNull EffectActivatedListener listener);

    /**
     * Loads an effect and waits until loading ends.
     * @param url effect path.
     * @return the loaded effect, or null.
     */
    @Nullable
    Effect load(@NonNull String url);

    /**
     * Starts loading an effect and returns without waiting for it.
     * @param url effect path.
     * @return the effect being loaded, or null.
     */
    @Nullable
    Effect loadAsync(@NonNull String url);

    /**
     * Returns the current effect, or null when none is loaded.
     */
    @Nullable
    Effect current();

    /**
     * Takes an effect as returned by load, loadAsync or current.
     */
    void unload(@NonNull Effect effect);

    @NonNull
    Size effectSize();

    @NonNull
    Size surfaceSize();

    /**
     * Sets the size that effectSize reports back.
     */
    void setEffectSize(int width, int height);

    /**
     * @param volume effect audio volume, 0 mutes it.
     */
    void setEffectVolume(float volume);

    /**
     * Every call forwards to the native effect manager.
     */
    @Keep
    final class CppProxy implements EffectManager
    {
        /**
         * Handle of the native object; it is fixed for the proxy's life and is the first argument
         * of every native_ call.
         */
        private final long nativeRef;
        /**
         * Atomic, so a direct destroy and finalize running at the same time still release the
         * native object only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // Rejecting zero guarantees that every proxy holds a real handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous value, so the first caller sees false and releases
            // the object, and every later caller sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when no one destroyed it explicitly.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addEffectActivatedListener(EffectActivatedListener listener)
        {
            // This check runs only when assertions are enabled; otherwise the call goes straight
            // to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addEffectActivatedListener(this.nativeRef, listener);
        }

        private native void native_addEffectActivatedListener(long _nativeRef, EffectActivatedListener listener);

        @Override
        public void removeEffectActivatedListener(EffectActivatedListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeEffectActivatedListener(this.nativeRef, listener);
        }

        private native void native_removeEffectActivatedListener(long _nativeRef, EffectActivatedListener listener);

        @Override
        public Effect load(String url)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Blocks until loading ends; the native result may be null.
            return native_load(this.nativeRef, url);
        }

        private native Effect native_load(long _nativeRef, String url);

        @Override
        public Effect loadAsync(String url)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns before loading ends, so the returned effect may still be loading.
            return native_loadAsync(this.nativeRef, url);
        }

        private native Effect native_loadAsync(long _nativeRef, String url);

        @Override
        public Effect current()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Null when no effect is loaded.
            return native_current(this.nativeRef);
        }

        private native Effect native_current(long _nativeRef);

        @Override
        public void unload(Effect effect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_unload(this.nativeRef, effect);
        }

        private native void native_unload(long _nativeRef, Effect effect);

        @Override
        public Size effectSize()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Each call asks the native side again; the returned Size is not cached here.
            return native_effectSize(this.nativeRef);
        }

        private native Size native_effectSize(long _nativeRef);

        @Override
        public Size surfaceSize()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_surfaceSize(this.nativeRef);
        }

        private native Size native_surfaceSize(long _nativeRef);

        @Override
        public void setEffectSize(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setEffectSize(this.nativeRef, width, height);
        }

        private native void native_setEffectSize(long _nativeRef, int width, int height);

        @Override
        public void setEffectVolume(float volume)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setEffectVolume(this.nativeRef, volume);
        }

        private native void native_setEffectVolume(long _nativeRef, float volume);
    }
}
