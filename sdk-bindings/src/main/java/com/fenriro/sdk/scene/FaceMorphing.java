/*
 * Exposes a native face-morphing object to Java through the FaceMorphing interface, whose nested
 * CppProxy holds a long handle and forwards each call to a private native method. The static
 * create passes a MorphingType to a native factory and returns the proxy it yields, which may be
 * null. Every forwarding method asserts that the proxy is still live before the call. The handle
 * is released at most once, by _djinni_private_destroy or later in finalize, whichever runs first.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface FaceMorphing {

    /**
     * Create a new instance of face morphing using provided morphing type.
     */
    @Nullable
    static FaceMorphing create(@NonNull MorphingType type) {
        // Delegates to the static native factory; the result is declared nullable, so callers
        // check it before use.
        return CppProxy.create(type);
    }

    void setMorphing(@Nullable Morphing morphing);

    @Nullable
    Morphing getMorphing();

    @Nullable
    BeautyMorphing asBeautyMorphing();

    boolean isVisible();

    void setVisible(boolean visible);

    void setWeight(float weight);

    float getWeight();

    @Nullable
    Component asComponent();

    @Keep
    final class CppProxy implements FaceMorphing {
        /**
         * Handle to the native object, checked nonzero in the constructor and passed first to
         * every native call.
         */
        private final long nativeRef;
        /**
         * Flips to true on release; getAndSet lets only one of several racing release paths call
         * nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused here so no proxy ever forwards it to native code.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Frees the native object deterministically; repeated calls and a later finalize do
         * nothing more.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            super.finalize();
        }

        @Override
        public void setMorphing(Morphing morphing) {
            // This guard runs only when assertions are enabled, so callers must not use a proxy
            // after destroying it.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMorphing(this.nativeRef, morphing);
        }

        private native void native_setMorphing(long _nativeRef, Morphing morphing);

        @Override
        public Morphing getMorphing() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMorphing(this.nativeRef);
        }

        private native Morphing native_getMorphing(long _nativeRef);

        @Override
        public BeautyMorphing asBeautyMorphing() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asBeautyMorphing(this.nativeRef);
        }

        private native BeautyMorphing native_asBeautyMorphing(long _nativeRef);

        @Override
        public boolean isVisible() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isVisible(this.nativeRef);
        }

        private native boolean native_isVisible(long _nativeRef);

        @Override
        public void setVisible(boolean visible) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setVisible(this.nativeRef, visible);
        }

        private native void native_setVisible(long _nativeRef, boolean visible);

        @Override
        public void setWeight(float weight) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setWeight(this.nativeRef, weight);
        }

        private native void native_setWeight(long _nativeRef, float weight);

        @Override
        public float getWeight() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWeight(this.nativeRef);
        }

        private native float native_getWeight(long _nativeRef);

        @Override
        public Component asComponent() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asComponent(this.nativeRef);
        }

        private native Component native_asComponent(long _nativeRef);

        @Nullable
        public static native FaceMorphing create(@NonNull MorphingType type);
    }
}
