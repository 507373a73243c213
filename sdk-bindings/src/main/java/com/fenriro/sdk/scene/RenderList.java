/*
 * Holds a named set of render tasks in native memory. Each task pairs a layer with a render target
 * and an optional list of sub-geometry names. addTask returns an int that the task getters and
 * addBlitTargetToTask take as taskId. getTasksCount and clear let the caller inspect and reset the
 * list, and the static create builds a new list from a name. Every instance call passes the
 * proxy's stored handle to a matching native method.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface RenderList {

    /**
     * Forwards to the proxy's native create. The result is nullable, so check it before calling
     * instance methods on it.
     */
    @Nullable
    static public RenderList create(@NonNull String name) {
        return CppProxy.create(name);
    }

    void setName(@NonNull String name);

    @NonNull
    String getName();

    long getTasksCount();

    /**
     * The returned int is the value the taskId parameters below expect. The sub-geometry names
     * must arrive as a java.util.ArrayList, so callers holding another List type copy into one
     * first.
     */
    int addTask(@Nullable Layer layer, @Nullable RenderTarget target, @Nullable ArrayList<String> subGeometries);

    void addBlitTargetToTask(@Nullable RenderTarget target, int taskId);

    @Nullable
    Layer getTaskLayer(int taskId);

    /**
     * Declared non-null, so callers can iterate the result without a null check.
     */
    @NonNull
    ArrayList<String> getTaskSubGeometries(int taskId);

    @Nullable
    RenderTarget getTaskTarget(int taskId);

    void clear();


    @Keep
    final class CppProxy implements RenderList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is refused here, so every constructed proxy holds a non-zero nativeRef for
         * its whole life.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller sees false from getAndSet, so nativeDestroy runs once even
            // when explicit release and finalization both happen.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setName(String name) {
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
        public long getTasksCount() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTasksCount(this.nativeRef);
        }
        private native long native_getTasksCount(long _nativeRef);

        @Override
        public int addTask(Layer layer, RenderTarget target, ArrayList<String> subGeometries) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // All three arguments, nulls included, are forwarded unchanged; no Java-side check is
            // made on them.
            return native_addTask(this.nativeRef, layer, target, subGeometries);
        }
        private native int native_addTask(long _nativeRef, Layer layer, RenderTarget target, ArrayList<String> subGeometries);

        @Override
        public void addBlitTargetToTask(RenderTarget target, int taskId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The target is attached to an existing task by its id. No Java-side check confirms
            // the id came from addTask.
            native_addBlitTargetToTask(this.nativeRef, target, taskId);
        }
        private native void native_addBlitTargetToTask(long _nativeRef, RenderTarget target, int taskId);

        @Override
        public Layer getTaskLayer(int taskId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskLayer(this.nativeRef, taskId);
        }
        private native Layer native_getTaskLayer(long _nativeRef, int taskId);

        @Override
        public ArrayList<String> getTaskSubGeometries(int taskId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskSubGeometries(this.nativeRef, taskId);
        }
        private native ArrayList<String> native_getTaskSubGeometries(long _nativeRef, int taskId);

        @Override
        public RenderTarget getTaskTarget(int taskId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTaskTarget(this.nativeRef, taskId);
        }
        private native RenderTarget native_getTaskTarget(long _nativeRef, int taskId);

        @Override
        public void clear() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clear(this.nativeRef);
        }
        private native void native_clear(long _nativeRef);

        /**
         * Native entry point behind the interface's static create; it needs no handle, so it skips
         * the destroyed check.
         */
        @Nullable
        public static native RenderList create(@NonNull String name);
    }
}
