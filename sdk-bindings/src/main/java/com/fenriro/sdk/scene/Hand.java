/*
 * Gives Java access to a native hand object: its name, mesh and gesture. The interface has no
 * factory and the proxy constructor is private, so a Hand reaches Java only as the return value of
 * a native method such as HandTracker.getHand. Each proxy method forwards its stored handle to the
 * native side.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Hand {

    @NonNull
    String getName();

    void setMesh(@Nullable Mesh mesh);

    @Nullable
    Mesh getMesh();

    @NonNull
    GestureType getGesture();

    @Keep
    final class CppProxy implements Hand {
        /**
         * Nonzero handle to the native hand, used for every forwarded call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero is refused so a proxy never holds an invalid handle.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Frees the native hand once; the flag turns later calls and finalization into no-ops.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            // Covers proxies that were never destroyed explicitly.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            super.finalize();
        }

        @Override
        public String getName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }

        private native String native_getName(long _nativeRef);

        @Override
        public void setMesh(Mesh mesh) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // A null mesh is allowed by the interface and is passed through unchanged.
            native_setMesh(this.nativeRef, mesh);
        }

        private native void native_setMesh(long _nativeRef, Mesh mesh);

        @Override
        public Mesh getMesh() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMesh(this.nativeRef);
        }

        private native Mesh native_getMesh(long _nativeRef);

        @Override
        public GestureType getGesture() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getGesture(this.nativeRef);
        }

        private native GestureType native_getGesture(long _nativeRef);
    }
}
