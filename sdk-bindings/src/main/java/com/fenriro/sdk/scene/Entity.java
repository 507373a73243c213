/*
 * Exposes a scene-graph node kept by native code. The node has a name, an active flag, a parent, a
 * list of children, membership in any number of layers, and components looked up by ComponentType.
 * CppProxy sends every call to a native method along with nativeRef, so the tree, layer and
 * component bookkeeping, including how duplicates or missing items are handled, is decided
 * natively. The list getters return ArrayList objects produced by native code.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface Entity
{


    void setName(@NonNull String name);


    @NonNull String getName();


    /**
     * Parent and child links are kept natively; Java performs no check for null, cycles or an
     * existing parent before forwarding.
     */
    void addChild(@Nullable Entity child);


    void removeChild(@Nullable Entity child);


    @NonNull ArrayList<Entity> getChildren();


    void clearChildren();


    /**
     * The name is passed unchanged, and the result is nullable, so a caller must handle the case
     * of no match.
     */
    @Nullable Entity findChildByName(@NonNull String name);


    /**
     * Nullable, so callers must handle an entity that has no parent.
     */
    @Nullable Entity getParent();


    void setActive(boolean active);


    boolean isActive();


    /**
     * An entity can be in several layers, since getLayers returns a list; the layer argument is
     * declared nullable and is forwarded as is.
     */
    void addIntoLayer(@Nullable Layer layer);


    void removeFromLayer(@Nullable Layer layer);


    @NonNull ArrayList<Layer> getLayers();


    void addComponent(@Nullable Component component);


    boolean hasComponent(@NonNull ComponentType type);


    /**
     * Nullable result: test it for null, or call hasComponent with the same type first.
     */
    @Nullable Component getComponent(@NonNull ComponentType type);


    /**
     * Removal takes the Component object itself, not its ComponentType.
     */
    void removeComponent(@Nullable Component component);


@Keep
final static class CppProxy implements Entity
    {

        /**
         * Native handle, non-zero and final; it is the first argument of every native call in this
         * class.
         */
        private final long nativeRef;
        /**
         * Becomes true exactly once; both _djinni_private_destroy and the assertions read it.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Public so that callers can free the native node without waiting for garbage collection;
         * getAndSet makes any repeated or concurrent call a no-op.
         */
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native node if the collector finalizes this proxy; it does nothing if an
         * explicit release already ran.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public void setName(String name)
        {
            // Checked only when assertions are enabled; otherwise the call goes on to native code
            // with nativeRef whatever the flag holds. The same pattern guards each method below.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long _nativeRef, String name);

        @Override
        public String getName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void addChild(Entity child)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addChild(this.nativeRef, child);
        }
        private native void native_addChild(long _nativeRef, Entity child);

        @Override
        public void removeChild(Entity child)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Takes the same nullable Entity as addChild and forwards it unchanged.
            native_removeChild(this.nativeRef, child);
        }
        private native void native_removeChild(long _nativeRef, Entity child);

        @Override
        public ArrayList<Entity> getChildren()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getChildren(this.nativeRef);
        }
        private native ArrayList<Entity> native_getChildren(long _nativeRef);

        @Override
        public void clearChildren()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearChildren(this.nativeRef);
        }
        private native void native_clearChildren(long _nativeRef);

        @Override
        public Entity findChildByName(String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findChildByName(this.nativeRef, name);
        }
        private native Entity native_findChildByName(long _nativeRef, String name);

        @Override
        public Entity getParent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParent(this.nativeRef);
        }
        private native Entity native_getParent(long _nativeRef);

        @Override
        public void setActive(boolean active)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, active);
        }
        private native void native_setActive(long _nativeRef, boolean active);

        @Override
        public boolean isActive()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }
        private native boolean native_isActive(long _nativeRef);

        @Override
        public void addIntoLayer(Layer layer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addIntoLayer(this.nativeRef, layer);
        }
        private native void native_addIntoLayer(long _nativeRef, Layer layer);

        @Override
        public void removeFromLayer(Layer layer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFromLayer(this.nativeRef, layer);
        }
        private native void native_removeFromLayer(long _nativeRef, Layer layer);

        @Override
        public ArrayList<Layer> getLayers()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayers(this.nativeRef);
        }
        private native ArrayList<Layer> native_getLayers(long _nativeRef);

        @Override
        public void addComponent(Component component)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addComponent(this.nativeRef, component);
        }
        private native void native_addComponent(long _nativeRef, Component component);

        @Override
        public boolean hasComponent(ComponentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the native answer directly; there is no Java-side cache of components.
            return native_hasComponent(this.nativeRef, type);
        }
        private native boolean native_hasComponent(long _nativeRef, ComponentType type);

        @Override
        public Component getComponent(ComponentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getComponent(this.nativeRef, type);
        }
        private native Component native_getComponent(long _nativeRef, ComponentType type);

        @Override
        public void removeComponent(Component component)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeComponent(this.nativeRef, component);
        }
        private native void native_removeComponent(long _nativeRef, Component component);
    }
}
