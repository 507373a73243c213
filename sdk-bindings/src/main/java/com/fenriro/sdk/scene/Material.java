/*
 * Describes a native material: its parameters, geometry topology, state, sampler-to-image bindings
 * and shader source. The nested CppProxy forwards each call to a private native method with its
 * stored handle, so lists such as getParameters, getImages and getSamplers are whatever ArrayList
 * the native method returns. There is no factory here; proxies arrive as native return values.
 * Images are bound through addImage and unbound through removeImage, both keyed by sampler name,
 * while parameters are added and removed by object and looked up by name.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kept intact by shrinkers because native code finds this interface and its proxy by name.
 */
@Keep
public interface Material {

    @NonNull
    String getName();

    /**
     * A null parameter is allowed by the declaration and is forwarded as is.
     */
    void addParameter(@Nullable Parameter parameter);

    @NonNull
    ArrayList<Parameter> getParameters();

    void removeParameter(@Nullable Parameter parameter);

    /**
     * Finds parameter for specified name.
     */
    @Nullable
    Parameter findParameter(@NonNull String name);

    void setTopology(@NonNull GeometryTopology topology);

    @NonNull
    GeometryTopology getCurrentTopology();

    void setState(@NonNull State state);

    /**
     * Returns actual state for material.
     */
    @NonNull
    State getState();

    /**
     * Adds image to sampler.
     */
    void addImage(@NonNull String samplerName, @Nullable Image image);

    @NonNull
    ArrayList<Image> getImages();

    void removeImage(@NonNull String samplerName);

    /**
     * Returns list of samplers names.
     */
    @NonNull
    ArrayList<String> getSamplers();

    @NonNull
    ShaderSource getShaderSource();

    @Keep
    final class CppProxy implements Material {
        /**
         * Native handle for this material, nonzero by construction and shared by every forwarded
         * call.
         */
        private final long nativeRef;
        /**
         * Flag that lets only the first of destroy or finalize release the material.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                // A zero handle would reach native calls, so construction fails instead.
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Frees the native material at once; later release attempts see the flag and return.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
            // Runs after the native release, so the superclass cannot block it by throwing.
            super.finalize();
        }

        @Override
        public String getName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }

        private native String native_getName(long _nativeRef);

        @Override
        public void addParameter(Parameter parameter) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addParameter(this.nativeRef, parameter);
        }

        private native void native_addParameter(long _nativeRef, Parameter parameter);

        @Override
        public ArrayList<Parameter> getParameters() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParameters(this.nativeRef);
        }

        private native ArrayList<Parameter> native_getParameters(long _nativeRef);

        @Override
        public void removeParameter(Parameter parameter) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeParameter(this.nativeRef, parameter);
        }

        private native void native_removeParameter(long _nativeRef, Parameter parameter);

        @Override
        public Parameter findParameter(String name) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Lookup is by name, and the result is declared nullable, so the caller must check it.
            return native_findParameter(this.nativeRef, name);
        }

        private native Parameter native_findParameter(long _nativeRef, String name);

        @Override
        public void setTopology(GeometryTopology topology) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTopology(this.nativeRef, topology);
        }

        private native void native_setTopology(long _nativeRef, GeometryTopology topology);

        @Override
        public GeometryTopology getCurrentTopology() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCurrentTopology(this.nativeRef);
        }

        private native GeometryTopology native_getCurrentTopology(long _nativeRef);

        @Override
        public void setState(State state) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setState(this.nativeRef, state);
        }

        private native void native_setState(long _nativeRef, State state);

        @Override
        public State getState() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getState(this.nativeRef);
        }

        private native State native_getState(long _nativeRef);

        @Override
        public void addImage(String samplerName, Image image) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The sampler name is the key the image is bound to, the same key removeImage takes.
            native_addImage(this.nativeRef, samplerName, image);
        }

        private native void native_addImage(long _nativeRef, String samplerName, Image image);

        @Override
        public ArrayList<Image> getImages() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getImages(this.nativeRef);
        }

        private native ArrayList<Image> native_getImages(long _nativeRef);

        @Override
        public void removeImage(String samplerName) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Takes only the sampler name, not the image, to unbind it.
            native_removeImage(this.nativeRef, samplerName);
        }

        private native void native_removeImage(long _nativeRef, String samplerName);

        @Override
        public ArrayList<String> getSamplers() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Sampler names come back from native code as a list of strings.
            return native_getSamplers(this.nativeRef);
        }

        private native ArrayList<String> native_getSamplers(long _nativeRef);

        @Override
        public ShaderSource getShaderSource() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the native shader source, which the interface declares non-null.
            return native_getShaderSource(this.nativeRef);
        }

        private native ShaderSource native_getShaderSource(long _nativeRef);
    }
}
