/*
 * Declares a per-frame processing unit whose every operation is carried out by native code through
 * the nested CppProxy. The proxy holds a native handle and forwards each call with it as the first
 * argument. It frees its native object at most once, either through an explicit
 * _djinni_private_destroy call or when the garbage collector finalizes it, and it must not be used
 * after that.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FrameData;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Feature {

    long id();

    @NonNull
    String name();

    boolean requiresMainThread();

    void clean();

    void process(@Nullable FrameData frameData);

    void postprocess(@Nullable FrameData frameData, @Nullable FrameData analyzedData);

    @Keep
    final class CppProxy implements Feature {
        /**
         * Native handle that every native_ call receives first; the constructor guarantees it is
         * never zero.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true on the first destroy; getAndSet makes any later call,
         * from finalize or another thread, skip nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so Java code gets a proxy from native calls such as Recognizer.getFeature
         * rather than by construction; a zero ref throws RuntimeException, so no proxy holds a
         * null handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public long id() {
            // This guard, repeated in every method below, fires only when assertions are enabled;
            // without them the ref is forwarded anyway, so callers must not use a proxy after
            // destroying it.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_id(this.nativeRef);
        }

        private native long native_id(long _nativeRef);

        @Override
        public String name() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_name(this.nativeRef);
        }

        private native String native_name(long _nativeRef);

        @Override
        public boolean requiresMainThread() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_requiresMainThread(this.nativeRef);
        }

        private native boolean native_requiresMainThread(long _nativeRef);

        @Override
        public void clean() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clean(this.nativeRef);
        }

        private native void native_clean(long _nativeRef);

        @Override
        public void process(FrameData frameData) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_process(this.nativeRef, frameData);
        }

        private native void native_process(long _nativeRef, FrameData frameData);

        @Override
        public void postprocess(FrameData frameData, FrameData analyzedData) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_postprocess(this.nativeRef, frameData, analyzedData);
        }

        private native void native_postprocess(long _nativeRef, FrameData frameData, FrameData analyzedData);
    }
}
