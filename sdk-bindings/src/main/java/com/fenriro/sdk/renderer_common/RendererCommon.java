package com.fenriro.sdk.renderer_common;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Module with common renderer-related functions. */
@Keep
public interface RendererCommon
{
    /**
     * Perform morphing operation on FullImageData framebuffer. Goes through all the 3D vertices in
     * 'baseVertices' vector and tries to move those near 'faceVertices' to new positions taken from
     * 'morphVertices'.
     *
     * @param image - framebuffer to process
     * @param baseVertices - 3D vertices
     * @param faceVertices - 3D vertices near face
     * @param morphVertices - was nearest vertex from faceVertices to 'baseVertices[i]' or no,
     *         described by either True or False
     * @param morphedVertices - new position of vertices
     */
    @NonNull
    static FullImageData morphMesh(@NonNull FullImageData image, @NonNull ArrayList<Float> baseVertices, @NonNull ArrayList<Float> faceVertices, @NonNull ArrayList<Integer> morphVertices, @NonNull ArrayList<Float> morphedVertices) {
        // A static call with no receiver and no native handle, so it needs no RendererCommon
        // instance. Every argument goes to native code unchanged, and the Java side does not check
        // list lengths against each other.
        return CppProxy.morphMesh(image, baseVertices, faceVertices, morphVertices, morphedVertices);
    }

    /**
     * Perform morphing and extracting landmarks from result framebuffer. This function loads image
     * from 'image' framebuffer data, morphs the loaded data, extract landmarks from the morphed
     * image using provided 'faceVertices' and 'morphVertices' and returns new framebuffer data and
     * requested landmarks. Goes through all the 3D vertices in 'baseVertices' vector and tries to
     * move those near 'faceVertices' to new positions taken from 'morphVertices'.
     *
     * @param image - framebuffer to process
     * @param baseVertices - 3D vertices
     * @param faceVertices - 3D vertices near face
     * @param landmarks - landmarks which should be reprojected to result BNBMorphResult#image
     * @param morphVertices - was nearest vertex from faceVertices to 'baseVertices[i]' or no,
     *         described by either True or False
     * @param morphedVertices - new position of vertices
     */
    @NonNull
    static BnbMorphResult morphMeshLandmarks(@NonNull FullImageData image, @NonNull ArrayList<Float> baseVertices, @NonNull ArrayList<Float> faceVertices, @NonNull ArrayList<Float> landmarks, @NonNull ArrayList<Integer> morphVertices, @NonNull ArrayList<Float> morphedVertices) {
        // This works like morphMesh but also takes landmarks, which are reprojected into the
        // returned image. It is also static and needs no instance.
        return CppProxy.morphMeshLandmarks(image, baseVertices, faceVertices, landmarks, morphVertices, morphedVertices);
    }

    @Keep
    final class CppProxy implements RendererCommon
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle points at no native object, so construction fails here rather than
            // producing a proxy no call could use.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet reads the old flag and sets it in one atomic step. This means
            // nativeDestroy runs at most once, even if an explicit destroy races finalize or
            // another thread.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // This frees the native side when the collector reclaims a proxy that nobody
            // destroyed. On an already destroyed proxy it does nothing more.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * These are static natives, so nativeRef plays no part and no proxy instance is required.
         */
        public static native FullImageData morphMesh(FullImageData image, ArrayList<Float> baseVertices, ArrayList<Float> faceVertices, ArrayList<Integer> morphVertices, ArrayList<Float> morphedVertices);

        public static native BnbMorphResult morphMeshLandmarks(FullImageData image, ArrayList<Float> baseVertices, ArrayList<Float> faceVertices, ArrayList<Float> landmarks, ArrayList<Integer> morphVertices, ArrayList<Float> morphedVertices);
    }
}
