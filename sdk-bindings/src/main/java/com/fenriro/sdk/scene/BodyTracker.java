/*
 * Exposes a natively implemented body tracker to Java. Each interface call goes through CppProxy
 * to a native method, passing the stored native handle. create() uses a static native factory and
 * may return null. Each proxy owns one native reference, released at most once, either by an
 * explicit _djinni_private_destroy call or from finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Body tracking component
 * E.g. it utilizes machine learning to perform 2D human body tracking given an image input.
 */
@Keep
public interface BodyTracker
{
    /** Creates a new body tracker object. */
    @Nullable
    static BodyTracker create()
    {
        return CppProxy.create();
    }

    @NonNull
    BodyTrackerType getType();

    void setType(@NonNull BodyTrackerType type);

    void setBodyIndex(int bodyIndex);

    int getBodyIndex();

    /** @return Cast to an component object. */
    @Nullable
    Component asComponent();

    @Keep
    final class CppProxy implements BodyTracker
    {
        /**
         * Handle to the native object, fixed at construction and never zero while the proxy
         * exists.
         */
        private final long nativeRef;
        /**
         * Shared by explicit destroy and finalize, so the native release runs only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so no proxy can hold a null native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value atomically, so of two racing or repeated calls (for
            // example destroy followed by finalize) only the first calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Safe after an explicit destroy, because the flag turns this call into a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        private native BodyTrackerType native_getType(long _nativeRef);

        @Override
        public BodyTrackerType getType()
        {
            // The check runs only when assertions are enabled; otherwise the call goes straight to
            // native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getType(this.nativeRef);
        }

        private native void native_setType(long _nativeRef, BodyTrackerType type);

        @Override
        public void setType(BodyTrackerType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setType(this.nativeRef, type);
        }

        private native void native_setBodyIndex(long _nativeRef, int bodyIndex);

        @Override
        public void setBodyIndex(int bodyIndex)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBodyIndex(this.nativeRef, bodyIndex);
        }

        private native int native_getBodyIndex(long _nativeRef);

        @Override
        public int getBodyIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBodyIndex(this.nativeRef);
        }

        private native Component native_asComponent(long _nativeRef);

        @Override
        public Component asComponent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asComponent(this.nativeRef);
        }

        public static native BodyTracker create();
    }
}
