package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instantiated object of mesh geometry
 */
@Keep
public interface MeshInstance {
    /**
     * Creates new mesh instance entity
     * @return MeshInstance or null if instance was not created
     */
    @Nullable
    static MeshInstance create() {
        // Delegates to the native factory. Callers must handle null, since the result is declared
        // nullable.
        return CppProxy.create();
    }

    /**
     * Change visibility of mesh within the scene hierarchy
     * @param visible Boolean value. If the visible is set as 'true', mesh will be rendered, otherwise - 'false'.
     */
    void setVisible(boolean visible);

    /**
     * Check if mesh will be rendered
     * @return True if mesh will be rendered
     */
    boolean isVisible();

    /**
     * Set material for particular sub-geometry
     *
     * @param subGeometryName Name of sub-geometry
     * @param material Material
     */
    void setSubGeometryMaterial(@NonNull String subGeometryName, @Nullable Material material);

    /**
     * Get material for particular sub-geometry
     * @param subGeometryName Name of sub-geometry
     * @return Material for particular sub-geometry
     */
    @Nullable
    Material getSubGeometryMaterial(@NonNull String subGeometryName);

    /**
     * Get the list of materials
     * @return the list of materials
     */
    @NonNull
    ArrayList<Material> getMaterials();

    /**
     * Set mesh
     * @param mesh Mesh
     */
    void setMesh(@Nullable Mesh mesh);

    /**
     * Get mesh
     * @return Get mesh
     */
    @Nullable
    Mesh getMesh();

    /**
     * Change animation
     * @param animation Name of animation
     * @param animationMode Animation mode
     */
    void animationChange(@NonNull String animation, @NonNull AnimationMode animationMode);

    /**
     * Play animation
     */
    void animationPlay();

    /**
     * Pause animation
     */
    void animationPause();

    /**
     * Seek animation to given position
     * @param positionNs Position in nanoseconds
     */
    void animationSeek(long positionNs);

    /**
     * Check if an object's animation is playing
     * @return True if animation is playing
     */
    boolean isAnimationPlaying();

    /**
     * Check if the animation is ended
     */
    boolean isAnimationEnded();

    /**
     * Get the current animation name
     * @return the current animation name
     */
    @NonNull
    String getAnimation();

    /**
     * Get the current animation mode
     * @return the current animation mode
     */
    @NonNull
    AnimationMode getAnimationMode();

    /**
     * Get the animation position
     * @return Animation position in nanoseconds
     */
    long getAnimationPositionNs();

    /**
     * Get animation length in nanoseconds
     * @return The animation length in nanoseconds
     */
    long getAnimationDurationNs();

    /**
     * Get animation time offset
     * @return Animation time offset in nanoseconds
     */
    long getAnimationTimeOffsetNs();

    /**
     * Set animation time offset
     * @param nanoseconds Animation time offset in nanoseconds
     */
    void setAnimationTimeOffsetNs(long nanoseconds);

    /**
     * Get reference to physics simulator
     */
    @Nullable
    PhysicsSimulator getPhysicsSimulator();

    /**
     * Get Mesh as Component interface
     * @return Component
     */
    @Nullable
    Component asComponent();
    /**
     * Java handle for one native MeshInstance. State such as visibility, materials, the mesh and
     * animation all live on the native side; this class stores only the handle and the destroyed
     * flag.
     */
    @Keep
    final class CppProxy implements MeshInstance
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws, so a proxy never exists without a native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes release happen once: the first of an explicit destroy and finalize
            // wins, and the other sees true and skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the object on collection when destroy was never called. Because of the flag, it
         * is safe to also call destroy explicitly earlier.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static, so it needs no existing handle. It may return null when no instance was created.
         */
        @Nullable
        public static native MeshInstance create();

        @Override
        public void setVisible(boolean visible)
        {
            // Applies to every method below: none may be called after destroy. This is checked
            // only with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setVisible(this.nativeRef, visible);
        }
        private native void native_setVisible(long _nativeRef, boolean visible);

        @Override
        public boolean isVisible()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isVisible(this.nativeRef);
        }
        private native boolean native_isVisible(long _nativeRef);

        @Override
        public void setSubGeometryMaterial(@NonNull String subGeometryName, @Nullable Material material)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The material may be null and is passed to native code as is; the sub-geometry name
            // must not be null.
            native_setSubGeometryMaterial(this.nativeRef, subGeometryName, material);
        }
        private native void native_setSubGeometryMaterial(long _nativeRef, String subGeometryName, Material material);

        @Override
        public Material getSubGeometryMaterial(@NonNull String subGeometryName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns null when the named sub-geometry has no material, so callers must check
            // before use.
            return native_getSubGeometryMaterial(this.nativeRef, subGeometryName);
        }
        private native Material native_getSubGeometryMaterial(long _nativeRef, String subGeometryName);

        @Override
        public ArrayList<Material> getMaterials()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMaterials(this.nativeRef);
        }
        private native ArrayList<Material> native_getMaterials(long _nativeRef);

        @Override
        public void setMesh(@Nullable Mesh mesh)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Null is passed through; getMesh may then return null as well.
            native_setMesh(this.nativeRef, mesh);
        }
        private native void native_setMesh(long _nativeRef, Mesh mesh);

        @Override
        public Mesh getMesh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMesh(this.nativeRef);
        }
        private native Mesh native_getMesh(long _nativeRef);

        @Override
        public void animationChange(@NonNull String animation, @NonNull AnimationMode animationMode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Both the animation name and the mode must be non-null. Play, pause and seek below
            // act on the animation chosen here.
            native_animationChange(this.nativeRef, animation, animationMode);
        }
        private native void native_animationChange(long _nativeRef, String animation, AnimationMode animationMode);

        @Override
        public void animationPlay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_animationPlay(this.nativeRef);
        }
        private native void native_animationPlay(long _nativeRef);

        @Override
        public void animationPause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_animationPause(this.nativeRef);
        }
        private native void native_animationPause(long _nativeRef);

        @Override
        public void animationSeek(long positionNs)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Position is in nanoseconds, not seconds. For example, seeking to 1.5 s takes
            // 1_500_000_000L.
            native_animationSeek(this.nativeRef, positionNs);
        }
        private native void native_animationSeek(long _nativeRef, long positionNs);

        @Override
        public boolean isAnimationPlaying()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isAnimationPlaying(this.nativeRef);
        }
        private native boolean native_isAnimationPlaying(long _nativeRef);

        @Override
        public boolean isAnimationEnded()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isAnimationEnded(this.nativeRef);
        }
        private native boolean native_isAnimationEnded(long _nativeRef);

        @Override
        public String getAnimation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimation(this.nativeRef);
        }
        private native String native_getAnimation(long _nativeRef);

        @Override
        public AnimationMode getAnimationMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationMode(this.nativeRef);
        }
        private native AnimationMode native_getAnimationMode(long _nativeRef);

        @Override
        public long getAnimationPositionNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Nanoseconds, like the duration. For example, a position of 500_000_000 in a
            // 2_000_000_000 duration is 25% through.
            return native_getAnimationPositionNs(this.nativeRef);
        }
        private native long native_getAnimationPositionNs(long _nativeRef);

        @Override
        public long getAnimationDurationNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationDurationNs(this.nativeRef);
        }
        private native long native_getAnimationDurationNs(long _nativeRef);

        @Override
        public long getAnimationTimeOffsetNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationTimeOffsetNs(this.nativeRef);
        }
        private native long native_getAnimationTimeOffsetNs(long _nativeRef);

        @Override
        public void setAnimationTimeOffsetNs(long nanoseconds)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The offset is in nanoseconds, the same unit getAnimationTimeOffsetNs returns.
            native_setAnimationTimeOffsetNs(this.nativeRef, nanoseconds);
        }
        private native void native_setAnimationTimeOffsetNs(long _nativeRef, long nanoseconds);

        @Override
        public PhysicsSimulator getPhysicsSimulator()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // May be null, so check before calling simulator methods.
            return native_getPhysicsSimulator(this.nativeRef);
        }
        private native PhysicsSimulator native_getPhysicsSimulator(long _nativeRef);

        @Override
        public Component asComponent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // May be null; callers must check before use.
            return native_asComponent(this.nativeRef);
        }
        private native Component native_asComponent(long _nativeRef);
    }
}
