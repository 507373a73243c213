/*
 * Defines a recognizer whose configuration, frame handling and lifecycle calls all go to one
 * native object through the nested CppProxy. The static create builds one for a RecognizerMode and
 * may return null. The static getFeatureId maps a FeatureId to a long, and both statics delegate
 * to static natives on the proxy. Features are attached with addFeature, looked up with getFeature
 * and detached with removeFeature. Frames go in through process or pushCameraFrame, and
 * popFrameData hands a caller-supplied FrameData to native code and returns a boolean. The proxy
 * frees its native object once and must not be used afterwards.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FeatureId;
import com.fenriro.sdk.types.FrameData;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Recognizer {

    @Nullable
    Feature getFeature(@NonNull FeatureId featureId);

    void setFeatures(@NonNull HashSet<FeatureId> ids);

    void addFeature(@Nullable Feature feature, @NonNull HashSet<FeatureId> features);

    void removeFeature(@Nullable Feature feature);

    void setMaxFaces(int maxFaces);

    void setOfflineMode(boolean mode);

    void setUseFutureFilter(boolean useFutureFilter);

    void setUseFutureInterpolate(boolean useFutureInterpolate);

    void process(@Nullable FrameData frame);

    void pushCameraFrame(@Nullable FrameData frame);

    boolean popFrameData(@Nullable FrameData frame);

    void start();

    void pause();

    void stop();

    void clear();

    /**
     * Null is a possible result, so callers must check it before calling any method.
     */
    @Nullable
    static Recognizer create(@NonNull RecognizerMode mode) {
        return CppProxy.create(mode);
    }

    /**
     * Delegates to the proxy's static native and returns its long unchanged.
     */
    static long getFeatureId(@NonNull FeatureId featureId) {
        return CppProxy.getFeatureId(featureId);
    }

    @Keep
    final class CppProxy implements Recognizer {
        /**
         * Handle that every instance native_ call receives first; never zero after construction.
         */
        private final long nativeRef;
        /**
         * Guards nativeDestroy so that it runs at most once, however many times destroy is called.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private; instances come from native code, for example through create, and a zero ref is
         * rejected with RuntimeException.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * The first caller wins the getAndSet and frees the native object; later calls see true
         * and do nothing.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Interface statics are not inherited, so Recognizer.create resolves to this native and
         * does not call itself.
         */
        @Nullable
        public static native Recognizer create(@NonNull RecognizerMode mode);

        public static native long getFeatureId(@NonNull FeatureId featureId);

        @Override
        public Feature getFeature(FeatureId featureId) {
            // Checked only when assertions are enabled; the same guard precedes every forwarded
            // call below.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFeature(this.nativeRef, featureId);
        }

        private native Feature native_getFeature(long _nativeRef, FeatureId featureId);

        @Override
        public void setFeatures(HashSet<FeatureId> features) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFeatures(this.nativeRef, features);
        }

        private native void native_setFeatures(long _nativeRef, HashSet<FeatureId> features);

        @Override
        public void addFeature(Feature feature, HashSet<FeatureId> features) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addFeature(this.nativeRef, feature, features);
        }

        private native void native_addFeature(long _nativeRef, Feature feature, HashSet<FeatureId> features);

        @Override
        public void removeFeature(Feature feature) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFeature(this.nativeRef, feature);
        }

        private native void native_removeFeature(long _nativeRef, Feature feature);

        @Override
        public void setMaxFaces(int maxFaces) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMaxFaces(this.nativeRef, maxFaces);
        }

        private native void native_setMaxFaces(long _nativeRef, int maxFaces);

        @Override
        public void setOfflineMode(boolean mode) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setOfflineMode(this.nativeRef, mode);
        }

        private native void native_setOfflineMode(long _nativeRef, boolean mode);

        @Override
        public void setUseFutureFilter(boolean useFutureFilter) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseFutureFilter(this.nativeRef, useFutureFilter);
        }

        private native void native_setUseFutureFilter(long _nativeRef, boolean useFutureFilter);

        @Override
        public void setUseFutureInterpolate(boolean useFutureInterpolate) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUseFutureInterpolate(this.nativeRef, useFutureInterpolate);
        }

        private native void native_setUseFutureInterpolate(long _nativeRef, boolean useFutureInterpolate);

        @Override
        public void process(FrameData frame) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_process(this.nativeRef, frame);
        }

        private native void native_process(long _nativeRef, FrameData frame);

        @Override
        public void pushCameraFrame(FrameData frame) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pushCameraFrame(this.nativeRef, frame);
        }

        private native void native_pushCameraFrame(long _nativeRef, FrameData frame);

        @Override
        public boolean popFrameData(FrameData outFrameData) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_popFrameData(this.nativeRef, outFrameData);
        }

        private native boolean native_popFrameData(long _nativeRef, FrameData outFrameData);

        @Override
        public void start() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef);
        }

        private native void native_start(long _nativeRef);

        @Override
        public void pause() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pause(this.nativeRef);
        }

        private native void native_pause(long _nativeRef);

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        private native void native_stop(long _nativeRef);

        @Override
        public void clear() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clear(this.nativeRef);
        }

        private native void native_clear(long _nativeRef);
    }
}
