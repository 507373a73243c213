/*
 * Wraps a native hand tracker. create obtains a proxy from a native factory, setHand and getHand
 * set and return a Hand, and getType and setType work with a HandTrackerType. Each proxy method
 * checks that the proxy is live, then forwards its handle and arguments to a native method.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface HandTracker {

    @Nullable
    static HandTracker create() {
        // The factory may return null, so the result must be checked before calling any method on
        // it.
        return CppProxy.create();
    }

    void setHand(@Nullable Hand hand);

    @Nullable
    Hand getHand();

    @NonNull
    HandTrackerType getType();

    void setType(@NonNull HandTrackerType type);

    @Nullable
    Component asComponent();

    @Keep
    final class CppProxy implements HandTracker {
        /**
         * Handle passed to every native call; guaranteed nonzero by the constructor.
         */
        private final long nativeRef;
        /**
         * Guards the single release shared by destroy and finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Releases the native tracker now; a later destroy or finalize finds the flag already set
         * and skips the release.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases only if the handle is still unreleased when the proxy is collected.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            super.finalize();
        }

        @Override
        public void setHand(Hand hand) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setHand(this.nativeRef, hand);
        }

        private native void native_setHand(long _nativeRef, Hand hand);

        @Override
        public Hand getHand() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHand(this.nativeRef);
        }

        private native Hand native_getHand(long _nativeRef);

        @Override
        public HandTrackerType getType() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getType(this.nativeRef);
        }

        private native HandTrackerType native_getType(long _nativeRef);

        @Override
        public void setType(HandTrackerType type) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The type is declared non-null in the interface, and this override passes whatever it
            // receives to native code.
            native_setType(this.nativeRef, type);
        }

        private native void native_setType(long _nativeRef, HandTrackerType type);

        @Override
        public Component asComponent() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asComponent(this.nativeRef);
        }

        private native Component native_asComponent(long _nativeRef);

        @Nullable
        public static native HandTracker create();
    }
}
