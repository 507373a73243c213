package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Manages lifecycle of an asset. */
@Keep
public interface AssetManager
{
    /**
     * Creates an image asset. Image will be empty - without any size and pixel data.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Image createImage(@NonNull String name, @NonNull ImageType initialType);

    /**
     * Creates resource. Resource will be empty - without any size and pixel data.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Resource createResource(@NonNull String type);

    /**
     * Creates segemtation mask which can be uploaded to graphics API using current scene.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Image createSegmentationMask(@NonNull String name, @NonNull SegmentationMaskType initialType);

    /**
     * Creates procedural texture which can be uploaded to graphics API using current scene.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Image createProceduralTexture(@NonNull String name, @NonNull ProceduralAlgorithmType type);

    /**
     * Creates render target.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    RenderTarget createRenderTarget(@NonNull String name);

    /**
     * Creates audio track.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    AudioTrack createAudioTrack(@NonNull String name);

    /**
     * Creates face component.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Face createFace(@NonNull String contextName);

    /**
     * Creates morph component.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Morphing createMorph(@NonNull String name, @NonNull MorphingType type);

    /**
     * Creates static mesh component.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Mesh createStaticMesh(@NonNull String name);

    /**
     * Creates dynamic mesh component.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Mesh createDynamicMesh(@NonNull String name, @NonNull String meshDataPath);

    /**
     * Creates hand component.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Hand createHand(@NonNull String name);

    /**
     * Uploads mesh data to the bound dynamic mesh object.
     */
    void uploadMeshData(@Nullable Mesh mesh, @NonNull String dataPath);

    /**
     * Creates material which can be attached to meshes.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Material createMaterial(@NonNull String name, @NonNull String shaderName);

    /**
     * Creates material which can be attached to meshes.
     * @return object's reference or nullptr if failed to create an asset
     */
    @Nullable
    Material createMaterialExt(@NonNull String name, @NonNull String vertexShaderName, @NonNull String fragmentShaderName, int geometryMode, @NonNull ArrayList<String> defines);

    /**
     * @return an image asset by name or nullptr if there's no such an asset
     */
    @Nullable
    Image findImage(@NonNull String name);

    /**
     * @return a render target asset by name or nullptr if there's no such an asset
     */
    @Nullable
    RenderTarget findRenderTarget(@NonNull String name);

    /**
     * @return an audio track asset by name or nullptr if there's no such an asset
     */
    @Nullable
    AudioTrack findAudioTrack(@NonNull String name);

    /**
     * @return a scene's face asset by name or nullptr if there's no such an asset
     */
    @Nullable
    Face findFace(@NonNull String name);

    /**
     * @return a hand asset by name or nullptr if there's no such an asset
     */
    @Nullable
    Hand findHand(@NonNull String name);

    /**
     * @return a morph asset by name or nullptr if there's no such an asset
     */
    @Nullable
    Morphing findMorph(@NonNull String name);

    /**
     * @return a mesh asset by name or nullptr if there's no such an asset
     */
    @Nullable
    Mesh findMesh(@NonNull String name);

    /**
     * @return a material by name or nullptr if there's no such an asset
     */
    @Nullable
    Material findMaterial(@NonNull String name);

    @Keep
    final class CppProxy implements AssetManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * The constructor is private, so no other Java class can build one. Instances arrive from
         * native calls.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle would leave every later native call pointing at nothing, so it is
            // rejected at construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet lets only the first caller see false. This keeps nativeDestroy
            // to one run when an explicit destroy and finalize happen together, or when two
            // threads destroy at once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // This releases the native asset manager when the proxy is collected without an
            // earlier explicit destroy. If it was already destroyed, the flag makes this a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        private native Image native_createImage(long _nativeRef, String name, ImageType initialType);

        @Override
        public Image createImage(String name, ImageType initialType)
        {
            // This guard runs only when Java assertions are enabled. Otherwise nothing is checked
            // before the native call, and every method below shares this pattern.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // A null return means the asset could not be created, so callers must check before
            // use. All create methods follow this pattern.
            return native_createImage(this.nativeRef, name, initialType);
        }

        private native Resource native_createResource(long _nativeRef, String type);

        @Override
        public Resource createResource(String type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createResource(this.nativeRef, type);
        }

        private native Image native_createSegmentationMask(long _nativeRef, String name, SegmentationMaskType initialType);

        @Override
        public Image createSegmentationMask(String name, SegmentationMaskType initialType)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createSegmentationMask(this.nativeRef, name, initialType);
        }

        private native Image native_createProceduralTexture(long _nativeRef, String name, ProceduralAlgorithmType type);

        @Override
        public Image createProceduralTexture(String name, ProceduralAlgorithmType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createProceduralTexture(this.nativeRef, name, type);
        }

        private native RenderTarget native_createRenderTarget(long _nativeRef, String name);

        @Override
        public RenderTarget createRenderTarget(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createRenderTarget(this.nativeRef, name);
        }

        private native AudioTrack native_createAudioTrack(long _nativeRef, String name);

        @Override
        public AudioTrack createAudioTrack(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createAudioTrack(this.nativeRef, name);
        }

        private native Face native_createFace(long _nativeRef, String contextName);

        @Override
        public Face createFace(String contextName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createFace(this.nativeRef, contextName);
        }

        private native Morphing native_createMorph(long _nativeRef, String name, MorphingType type);

        @Override
        public Morphing createMorph(String name, MorphingType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createMorph(this.nativeRef, name, type);
        }

        private native Mesh native_createStaticMesh(long _nativeRef, String name);

        @Override
        public Mesh createStaticMesh(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createStaticMesh(this.nativeRef, name);
        }

        private native Mesh native_createDynamicMesh(long _nativeRef, String name, String meshDataPath);

        @Override
        public Mesh createDynamicMesh(String name, String meshDataPath)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Both strings are forwarded as given. Java does not check whether meshDataPath exists
            // or is empty.
            return native_createDynamicMesh(this.nativeRef, name, meshDataPath);
        }

        private native Hand native_createHand(long _nativeRef, String name);

        @Override
        public Hand createHand(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createHand(this.nativeRef, name);
        }

        private native void native_uploadMeshData(long _nativeRef, Mesh mesh, String dataPath);

        @Override
        public void uploadMeshData(Mesh mesh, String dataPath)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The mesh is forwarded as given, including null, since the parameter is declared
            // nullable. What null does is decided on the native side.
            native_uploadMeshData(this.nativeRef, mesh, dataPath);
        }

        private native Material native_createMaterial(long _nativeRef, String name, String shaderName);

        @Override
        public Material createMaterial(String name, String shaderName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_createMaterial(this.nativeRef, name, shaderName);
        }

        private native Material native_createMaterialExt(long _nativeRef, String name, String vertexShaderName, String fragmentShaderName, int geometryMode, ArrayList<String> defines);

        @Override
        public Material createMaterialExt(String name, String vertexShaderName, String fragmentShaderName, int geometryMode, ArrayList<String> defines)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java applies no range check to geometryMode and no check on the contents of defines.
            // An empty list is forwarded like any other.
            return native_createMaterialExt(this.nativeRef, name, vertexShaderName, fragmentShaderName, geometryMode, defines);
        }

        private native Image native_findImage(long _nativeRef, String name);

        @Override
        public Image findImage(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // This returns null when no asset of this kind has the given name. Every find method
            // behaves the same way, so check the result before use.
            return native_findImage(this.nativeRef, name);
        }

        private native RenderTarget native_findRenderTarget(long _nativeRef, String name);

        @Override
        public RenderTarget findRenderTarget(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Lookups go by name only, so two assets created under the same name leave the result
            // to native code.
            return native_findRenderTarget(this.nativeRef, name);
        }

        private native AudioTrack native_findAudioTrack(long _nativeRef, String name);

        @Override
        public AudioTrack findAudioTrack(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findAudioTrack(this.nativeRef, name);
        }

        private native Face native_findFace(long _nativeRef, String name);

        @Override
        public Face findFace(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findFace(this.nativeRef, name);
        }

        private native Hand native_findHand(long _nativeRef, String name);

        @Override
        public Hand findHand(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findHand(this.nativeRef, name);
        }

        private native Morphing native_findMorph(long _nativeRef, String name);

        @Override
        public Morphing findMorph(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findMorph(this.nativeRef, name);
        }

        private native Mesh native_findMesh(long _nativeRef, String name);

        @Override
        public Mesh findMesh(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findMesh(this.nativeRef, name);
        }

        private native Material native_findMaterial(long _nativeRef, String name);

        @Override
        public Material findMaterial(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findMaterial(this.nativeRef, name);
        }
    }
}
