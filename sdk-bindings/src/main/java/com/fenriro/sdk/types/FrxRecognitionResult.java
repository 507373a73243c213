/*
 * Wraps a native recognition result that holds faces, texture coordinates, triangle indices and a
 * transform; faces and the transform can be read and replaced, while texture coordinates and
 * triangles are read-only here. CppProxy forwards each call with its nativeRef handle to a private
 * native method and follows the same destroyed-flag and finalizer pattern as FrameData's proxy, so
 * the native object is freed once, either by _djinni_private_destroy or when the proxy is
 * collected.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface FrxRecognitionResult {
    @NonNull
    ArrayList<FaceData> getFaces();

    void setFaces(@NonNull ArrayList<FaceData> faceDataArrayList);

    @NonNull
    ArrayList<Float> getTexCoords();

    @NonNull
    ArrayList<Integer> getTriangles();

    @NonNull
    TransformableEvent getTransform();

    void setTransform(@NonNull TransformableEvent transformableEvent);

    /**
     * Returns the native factory's result, which may be null, so check before use.
     */
    @Nullable
    static FrxRecognitionResult create() {
        return FrxRecognitionResult.CppProxy.create();
    }

    @Keep
    final class CppProxy implements FrxRecognitionResult {
        /**
         * Native handle, rejected in the constructor if zero and fixed for the proxy's lifetime.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // Only the first caller sees false from getAndSet and frees the native object; later
            // calls, including the one from finalize, do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Frees the native object at collection if the owner never released it explicitly.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        @NonNull
        public ArrayList<FaceData> getFaces() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getFaces(this.nativeRef);
        }

        private native ArrayList<FaceData> native_getFaces(long _nativeRef);

        @Override
        public void setFaces(@NonNull ArrayList<FaceData> faceDataArrayList) {
            assert !destroyed.get() : "trying to use a destroyed object";
            // The list is passed whole to native code; this proxy keeps no Java reference to it.
            native_setFaces(this.nativeRef, faceDataArrayList);
        }

        private native void native_setFaces(long _nativeRef, ArrayList<FaceData> faceDataArrayList);

        @Override
        @NonNull
        public ArrayList<Float> getTexCoords() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getTexCoords(this.nativeRef);
        }

        private native ArrayList<Float> native_getTexCoords(long _nativeRef);

        @Override
        @NonNull
        public ArrayList<Integer> getTriangles() {
            assert !destroyed.get() : "trying to use a destroyed object";
            // Triangle indices arrive as boxed Integers; the interface has no setter for them, so
            // only native code produces them.
            return native_getTriangles(this.nativeRef);
        }

        private native ArrayList<Integer> native_getTriangles(long _nativeRef);

        @Override
        @NonNull
        public TransformableEvent getTransform() {
            assert !destroyed.get() : "trying to use a destroyed object";
            return native_getTransform(this.nativeRef);
        }

        private native TransformableEvent native_getTransform(long _nativeRef);

        @Override
        public void setTransform(@NonNull TransformableEvent transformableEvent) {
            assert !destroyed.get() : "trying to use a destroyed object";
            native_setTransform(this.nativeRef, transformableEvent);
        }

        private native void native_setTransform(long _nativeRef, TransformableEvent transformableEvent);

        @Nullable
        public static native FrxRecognitionResult create();
    }
}
