/*
 * Defines the touch and gesture callbacks an input source delivers, plus a proxy that forwards
 * each call unchanged to a native object identified by a long handle. Every proxy method first
 * asserts that the proxy has not been destroyed, then passes the handle and its own arguments to a
 * matching native method. The handle is released at most once, either by an explicit call to
 * _djinni_private_destroy or when the garbage collector finalizes the proxy.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.Touch;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface InputManager {
    /**
     * Began, moved, ended and cancelled all take the same Long-keyed map, so each call reports
     * only the touches placed in that map.
     */
    void onTouchesBegan(@NonNull HashMap<Long, Touch> touches);
    void onTouchesMoved(@NonNull HashMap<Long, Touch> touches);
    void onTouchesEnded(@NonNull HashMap<Long, Touch> touches);
    void onTouchesCancelled(@NonNull HashMap<Long, Touch> touches);
    void onRotationGesture(float rotation);
    void onScaleGesture(float scale);
    /**
     * The two deltas travel as separate floats, in the order deltaX then deltaY.
     */
    void onSwipeGesture(float deltaX, float deltaY);
    void onDoubleTapGesture(@NonNull Touch touch);
    void onLongTapGesture(@NonNull Touch touch);
    void onGestureEnded(@NonNull String gesture);

    /**
     * The private constructor means no Java code outside this class can create a proxy.
     */
    @Keep
    final class CppProxy implements InputManager
    {
        /**
         * Opaque native handle: it is never zero, stays fixed for the proxy's life, and is the
         * first argument of every native call.
         */
        private final long nativeRef;
        /**
         * Set to true on the first destroy; destroy, finalize and the assertion in each forwarding
         * method all read it.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            // Rejecting zero keeps a null handle from ever reaching the native methods.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet swaps the flag and returns the old value atomically, so if destroy runs
            // twice or races with finalize, only the first caller sees false and frees the native
            // object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Covers proxies that were never destroyed explicitly, and does nothing if they were.
            // Finalizers may run late or never, so calling destroy explicitly frees native memory
            // sooner.
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public void onTouchesBegan(HashMap<Long, Touch> touches)
        {
            // This check runs only when assertions are enabled; without them, a call made after
            // destroy still passes the handle to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesBegan(this.nativeRef, touches);
        }
        /**
         * The private native counterpart receives the handle and the caller's map reference.
         */
        private native void native_onTouchesBegan(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesMoved(HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesMoved(this.nativeRef, touches);
        }
        private native void native_onTouchesMoved(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesEnded(HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesEnded(this.nativeRef, touches);
        }
        private native void native_onTouchesEnded(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onTouchesCancelled(HashMap<Long, Touch> touches)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onTouchesCancelled(this.nativeRef, touches);
        }
        private native void native_onTouchesCancelled(long _nativeRef, HashMap<Long, Touch> touches);

        @Override
        public void onRotationGesture(float rotation)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onRotationGesture(this.nativeRef, rotation);
        }
        private native void native_onRotationGesture(long _nativeRef, float rotation);

        @Override
        public void onScaleGesture(float scale)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onScaleGesture(this.nativeRef, scale);
        }
        private native void native_onScaleGesture(long _nativeRef, float scale);

        @Override
        public void onSwipeGesture(float deltaX, float deltaY)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onSwipeGesture(this.nativeRef, deltaX, deltaY);
        }
        private native void native_onSwipeGesture(long _nativeRef, float deltaX, float deltaY);

        @Override
        public void onDoubleTapGesture(Touch touch)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onDoubleTapGesture(this.nativeRef, touch);
        }
        private native void native_onDoubleTapGesture(long _nativeRef, Touch touch);

        @Override
        public void onLongTapGesture(Touch touch)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onLongTapGesture(this.nativeRef, touch);
        }
        private native void native_onLongTapGesture(long _nativeRef, Touch touch);

        @Override
        public void onGestureEnded(String gesture)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onGestureEnded(this.nativeRef, gesture);
        }
        private native void native_onGestureEnded(long _nativeRef, String gesture);
    }
}
