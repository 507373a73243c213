/*
 * Java handle onto a native scene, grouping its name, root entity, asset manager, camera, layers
 * and render list behind one proxy. Layers can be added, looked up by name, listed and removed; a
 * render list can be attached, read back or cleared. Recognizer features are switched on or off by
 * id and given parameters. Effect events are sent as a name plus a string map, and trigger status
 * can be polled per trigger. Entities are created by name, and components are listed by type.
 * Every instance call passes the proxy's stored handle to a matching native method.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FeatureId;
import com.fenriro.sdk.types.FeatureParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Scene {

    void setName(@NonNull String name);

    @NonNull
    String getName();

    /**
     * Nullable, so check the root before walking the entity tree from it.
     */
    @Nullable
    Entity getRoot();

    @Nullable
    AssetManager getAssetManager();

    /**
     * The layer is nullable per the annotation and is forwarded with no Java-side check.
     */
    void addLayer(@Nullable Layer layer);

    @NonNull
    ArrayList<Layer> getLayers();

    /**
     * The type selects which components come back. The result is non-null, so an empty result can
     * be iterated directly.
     */
    @NonNull
    ArrayList<Component> getComponents(@NonNull ComponentType type);

    /**
     * Layers are looked up by name string. The result is nullable, so check it before use.
     */
    @Nullable
    Layer getLayer(@NonNull String layerName);

    void removeLayer(@Nullable Layer layer);

    /**
     * The RenderList passed here keeps its own proxy and destroyed flag; releasing this scene does
     * not touch that flag.
     */
    void setRenderList(@Nullable RenderList list);

    @Nullable
    RenderList getRenderList();

    void clearRenderList();

    @Nullable
    Camera getCamera();

    void enableRecognizerFeature(@NonNull FeatureId id);

    void disableRecognizerFeature(@NonNull FeatureId id);

    /**
     * Parameters must arrive as a java.util.ArrayList, so a caller holding another List type has
     * to copy into one first.
     */
    void addFeatureParam(@NonNull FeatureId id, @NonNull ArrayList<FeatureParameter> param);

    /**
     * The event parameters must be a HashMap of string keys to string values; another Map type has
     * to be copied into one.
     */
    void addEffectEvent(@NonNull String name, @NonNull HashMap<String, String> params);

    /**
     * The annotation promises a non-null status for the trigger passed in.
     */
    @NonNull
    TriggerStatusType getTriggerStatus(@NonNull TriggerType trigger);

    /**
     * Nullable, so check the new entity before using it.
     */
    @Nullable
    Entity createEntity(@NonNull String name);

    /**
     * Comes back as a raw long. Nothing in this interface turns it into an object; Java code can
     * only hold it or pass it on.
     */
    long getNativeContext();

    /**
     * Width and height are fetched by separate native calls, so the pair is not read in one atomic
     * step.
     */
    int getSurfaceWidth();

    int getSurfaceHeight();

    /**
     * Lookup by parameter name; the result is nullable and needs a check before use.
     */
    @Nullable
    Parameter findGlobalMaterialParameter(@NonNull String name);


    /**
     * Handle wrapper for the scene. The private constructor means no Java code outside this class
     * can create one, and a zero handle is refused.
     */
    @Keep
    final class CppProxy implements Scene
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old flag, so only the first release reaches nativeDestroy.
            // Later or concurrent calls see true and do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Finalization timing is left to the JVM. Calling _djinni_private_destroy directly frees
         * the native scene sooner, and the later finalize call then finds the flag already set.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setName(String name) {
            // The destroyed guard is an assert, so it only fires when the JVM runs with assertions
            // enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long _nativeRef, String name);

        @Override
        public String getName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public Entity getRoot() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRoot(this.nativeRef);
        }
        private native Entity native_getRoot(long _nativeRef);

        @Override
        public AssetManager getAssetManager() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAssetManager(this.nativeRef);
        }
        private native AssetManager native_getAssetManager(long _nativeRef);

        @Override
        public void addLayer(Layer layer) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addLayer(this.nativeRef, layer);
        }
        private native void native_addLayer(long _nativeRef, Layer layer);

        @Override
        public ArrayList<Layer> getLayers() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayers(this.nativeRef);
        }
        private native ArrayList<Layer> native_getLayers(long _nativeRef);

        @Override
        public ArrayList<Component> getComponents(ComponentType type) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getComponents(this.nativeRef, type);
        }
        private native ArrayList<Component> native_getComponents(long _nativeRef, ComponentType type);

        @Override
        public Layer getLayer(String layerName) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayer(this.nativeRef, layerName);
        }
        private native Layer native_getLayer(long _nativeRef, String layerName);

        @Override
        public void removeLayer(Layer layer) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeLayer(this.nativeRef, layer);
        }
        private native void native_removeLayer(long _nativeRef, Layer layer);

        @Override
        public void setRenderList(RenderList list) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRenderList(this.nativeRef, list);
        }
        private native void native_setRenderList(long _nativeRef, RenderList list);

        @Override
        public RenderList getRenderList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRenderList(this.nativeRef);
        }
        private native RenderList native_getRenderList(long _nativeRef);

        @Override
        public void clearRenderList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearRenderList(this.nativeRef);
        }
        private native void native_clearRenderList(long _nativeRef);

        @Override
        public Camera getCamera() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCamera(this.nativeRef);
        }
        private native Camera native_getCamera(long _nativeRef);

        @Override
        public void enableRecognizerFeature(FeatureId id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_enableRecognizerFeature(this.nativeRef, id);
        }
        private native void native_enableRecognizerFeature(long _nativeRef, FeatureId id);

        @Override
        public void disableRecognizerFeature(FeatureId id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_disableRecognizerFeature(this.nativeRef, id);
        }
        private native void native_disableRecognizerFeature(long _nativeRef, FeatureId id);

        @Override
        public void addFeatureParam(FeatureId id, ArrayList<FeatureParameter> param) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list and the id are forwarded unchanged; no Java-side check is made on them.
            native_addFeatureParam(this.nativeRef, id, param);
        }
        private native void native_addFeatureParam(long _nativeRef, FeatureId id, ArrayList<FeatureParameter> param);

        @Override
        public void addEffectEvent(String name, HashMap<String, String> params) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The name and map go to native code as given; an empty map is passed the same way as
            // any other.
            native_addEffectEvent(this.nativeRef, name, params);
        }
        private native void native_addEffectEvent(long _nativeRef, String name, HashMap<String, String> params);

        @Override
        public TriggerStatusType getTriggerStatus(TriggerType trigger) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTriggerStatus(this.nativeRef, trigger);
        }
        private native TriggerStatusType native_getTriggerStatus(long _nativeRef, TriggerType trigger);

        @Override
        public Entity createEntity(String name) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createEntity(this.nativeRef, name);
        }
        private native Entity native_createEntity(long _nativeRef, String name);

        @Override
        public long getNativeContext() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Each call asks native code again; the value is not cached on the Java side.
            return native_getNativeContext(this.nativeRef);
        }
        private native long native_getNativeContext(long _nativeRef);

        @Override
        public int getSurfaceWidth() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSurfaceWidth(this.nativeRef);
        }
        private native int native_getSurfaceWidth(long _nativeRef);

        @Override
        public int getSurfaceHeight() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSurfaceHeight(this.nativeRef);
        }
        private native int native_getSurfaceHeight(long _nativeRef);

        @Override
        public Parameter findGlobalMaterialParameter(String name) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findGlobalMaterialParameter(this.nativeRef, name);
        }
        private native Parameter native_findGlobalMaterialParameter(long _nativeRef, String name);
    }
}
