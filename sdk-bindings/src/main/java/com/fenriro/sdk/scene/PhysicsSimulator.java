package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The physics simulator
 */
@Keep
public interface PhysicsSimulator {
    /**
     * Sets 3D vector representing the gravity force to be applied to rigid bodies.
     *
     * @param gravity Gravity vector
     */
    void setGravity(@NonNull Vec3 gravity);

    /**
     * Sets damping
     */
    void setDamping(float damping);

    /**
     * Sets the inverse body mass.
     *
     * @param name Name of sub-geometry
     * @param invMass The inverse body mass.
     */
    void setInvMass(@NonNull String name, float invMass);

    /**
     * Set collision sphere
     *
     * @param index Index of sphere
     * @param center The collision sphere center.
     * @param radius The collision sphere radius.
     */
    void setSphereCollider(int index, @NonNull Vec3 center, float radius);

    /**
     * Set constraint by specifying the name of sub-geometries
     * @param name1 Name of the first sub-geometry
     * @param name2 Name of the second sub-geometry
     * @param distance Initial length
     */
    void setConstraint(@NonNull String name1, @NonNull String name2, float distance);

    /**
     * Set update mode
     *
     * true - bones are transformed to model view matrix space
     *
     * false - model view matrix is transformed to bones space
     */
    void setBonesInMvSpace(boolean bonesInMvSpace);

    /**
     * Reset
     */
    void reset();
    /**
     * Java handle for one native physics simulator. Each method forwards to native code with the
     * stored handle.
     */
    @Keep
    final class CppProxy implements PhysicsSimulator
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws, so every forwarded call gets a non-zero value.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet ensures a single release, whether destroy or finalize runs first.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the object on collection when destroy was never called.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setGravity(@NonNull Vec3 gravity)
        {
            // No method may run after destroy. This is checked only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setGravity(this.nativeRef, gravity);
        }
        private native void native_setGravity(long _nativeRef, Vec3 gravity);

        @Override
        public void setDamping(float damping)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setDamping(this.nativeRef, damping);
        }
        private native void native_setDamping(long _nativeRef, float damping);

        @Override
        public void setInvMass(@NonNull String name, float invMass)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Takes the inverse of the mass, not the mass itself. For example, a body of mass 2
            // takes 0.5. The name selects the sub-geometry.
            native_setInvMass(this.nativeRef, name, invMass);
        }
        private native void native_setInvMass(long _nativeRef, String name, float invMass);

        @Override
        public void setSphereCollider(int index, @NonNull Vec3 center, float radius)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The index picks which collision sphere to set. The centre must be non-null, and the
            // radius is passed unchanged.
            native_setSphereCollider(this.nativeRef, index, center, radius);
        }
        private native void native_setSphereCollider(long _nativeRef, int index, Vec3 center, float radius);

        @Override
        public void setConstraint(@NonNull String name1, @NonNull String name2, float distance)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Links two sub-geometries by name, with the given distance as the initial length;
            // both names must be non-null.
            native_setConstraint(this.nativeRef, name1, name2, distance);
        }
        private native void native_setConstraint(long _nativeRef, String name1, String name2, float distance);

        @Override
        public void setBonesInMvSpace(boolean bonesInMvSpace)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // true transforms bones into model view matrix space; false transforms the model view
            // matrix into bone space.
            native_setBonesInMvSpace(this.nativeRef, bonesInMvSpace);
        }
        private native void native_setBonesInMvSpace(long _nativeRef, boolean bonesInMvSpace);

        @Override
        public void reset()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reset(this.nativeRef);
        }
        private native void native_reset(long _nativeRef);
    }
}
