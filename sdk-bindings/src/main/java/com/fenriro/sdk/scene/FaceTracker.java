/*
 * Wraps a native face tracker behind the FaceTracker interface. create calls a static native
 * factory with no arguments, and the nested CppProxy forwards each query or setter to a private
 * native method along with its stored handle. Expression checks such as isMouthOpen and isSmiling,
 * and getEyesStatus, getEars and getGender, all return exactly what the native side reports. The
 * handle is released once, through explicit destroy or finalization, and the proxy must not be
 * used afterwards.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.Gender;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kept through shrinking because native code resolves this interface and its proxy by name.
 */
@Keep
public interface FaceTracker {

    @Nullable
    static FaceTracker create() {
        // No arguments are needed here; the factory may return null, and callers must check for
        // it.
        return CppProxy.create();
    }

    void setFace(@Nullable Face face);

    @Nullable
    Face getFace();

    boolean hasFace();

    boolean isMouthOpen();

    boolean isSmiling();

    boolean isEyebrowsUp();

    boolean isDisgust();

    @NonNull
    EyesStatus getEyesStatus();

    @NonNull
    ArrayList<Ear> getEars();

    @Nullable
    Component asComponent();

    @NonNull
    Gender getGender();

    @Keep
    final class CppProxy implements FaceTracker {
        /**
         * Native handle fixed at construction; every forwarding call passes it as the first
         * argument.
         */
        private final long nativeRef;
        /**
         * Shared by destroy and finalize; whichever sets it first performs the single
         * nativeDestroy call.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejects a zero handle before any method could forward it.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Call this when the tracker is no longer needed, to free native memory without waiting
         * for collection.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            // Superclass finalization runs after the release, so a throw from it cannot skip
            // nativeDestroy.
            super.finalize();
        }

        @Override
        public void setFace(Face face) {
            // Checked only when assertions are enabled; callers must keep the rule of no use after
            // destroy themselves.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFace(this.nativeRef, face);
        }

        private native void native_setFace(long _nativeRef, Face face);

        @Override
        public Face getFace() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFace(this.nativeRef);
        }

        private native Face native_getFace(long _nativeRef);

        @Override
        public boolean hasFace() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasFace(this.nativeRef);
        }

        private native boolean native_hasFace(long _nativeRef);

        @Override
        public boolean isMouthOpen() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isMouthOpen(this.nativeRef);
        }

        private native boolean native_isMouthOpen(long _nativeRef);

        @Override
        public boolean isSmiling() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isSmiling(this.nativeRef);
        }

        private native boolean native_isSmiling(long _nativeRef);

        @Override
        public boolean isEyebrowsUp() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isEyebrowsUp(this.nativeRef);
        }

        private native boolean native_isEyebrowsUp(long _nativeRef);

        @Override
        public boolean isDisgust() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isDisgust(this.nativeRef);
        }

        private native boolean native_isDisgust(long _nativeRef);

        @Override
        public EyesStatus getEyesStatus() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEyesStatus(this.nativeRef);
        }

        private native EyesStatus native_getEyesStatus(long _nativeRef);

        @Override
        public ArrayList<Ear> getEars() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list comes straight from the native method and is declared non-null in the
            // interface.
            return native_getEars(this.nativeRef);
        }

        private native ArrayList<Ear> native_getEars(long _nativeRef);

        @Override
        public Component asComponent() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asComponent(this.nativeRef);
        }

        private native Component native_asComponent(long _nativeRef);

        @Override
        public Gender getGender() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Gender is imported from the types package; the value is whatever the native side
            // returns.
            return native_getGender(this.nativeRef);
        }

        private native Gender native_getGender(long _nativeRef);

        @Nullable
        public static native FaceTracker create();
    }
}
