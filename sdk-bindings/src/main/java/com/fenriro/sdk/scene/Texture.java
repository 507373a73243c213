/*
 * Exposes a loadable texture whose data and settings live in native code: it loads from a
 * Resource, a file descriptor or a path, reports width, height and layer count, and has switches
 * for mips, tiling and filtering. The interface is backed by the nested CppProxy, which keeps a
 * native handle and sends each call to a private native method together with that handle. An
 * atomic destroyed flag guards the release of the handle so that it happens at most once, and each
 * instance method asserts that the flag is still clear before forwarding.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * @brief Represents texture.
  */
@Keep
public interface Texture  {
    /** Loads resource from the specified `Resource` object */
    void loadResource(@Nullable Resource resource);
    /** Loads texture from file descriptor. */
    void loadByFd(int descriptor);
    /** Loads texture from path. */
    void load(@NonNull String path);
    /** Gets current texture width */
    int getWidth();
    /** Gets current texture height */
    int getHeight();
    /** Gets current texture layers number */
    int getLayers();
    /** Sets mips */
    void setMips(boolean mips);
    /** Gets mips */
    boolean hasMips();
    /** Sets tiling */
    void setTiling(boolean tiling);
    /** Gets tiling */
    boolean getTiling();
    /** Sets filtering mode */
    void setFiltering(@NonNull TextureFilteringMode filtering);
    /** Gets filtering mode */
    @NonNull TextureFilteringMode getFilteringMode();
    /**
     * Nullable view of this texture as an Image, produced entirely by native code; callers must
     * check for null.
     */
    @Nullable Image asImage();

    /**
     * Holds only the native handle and the release flag; all texture state is read and written on
     * the native side, so every getter reflects the native object at the moment it is called.
     */
    @Keep
    final class CppProxy implements Texture
    {
        /**
         * Nonzero native handle, set once and passed to every native method.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Fails construction on a zero handle, so no proxy ever exists without a native object
            // to refer to.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller to set the flag reaches nativeDestroy; later calls, including
            // the one from finalize, see true and skip it.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Releases the handle before the superclass finalizer runs, and does nothing if it was
            // already released explicitly.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void loadResource(Resource resource)
        {
            // Checked only when assertions are enabled; with them off, the call is forwarded no
            // matter what the flag holds.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_loadResource(this.nativeRef, resource);
        }
        private native void native_loadResource(long _nativeRef, Resource resource);

        /**
         * The integer descriptor goes to native code unchanged; this method does not open, check
         * or close it.
         */
        @Override
        final public void loadByFd(int descriptor)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_loadByFd(this.nativeRef, descriptor);
        }
        private native void native_loadByFd(long _nativeRef, int descriptor);

        @Override
        final public void load(String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_load(this.nativeRef, path);
        }
        private native void native_load(long _nativeRef, String path);

        @Override
        final public int getWidth()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        final public int getHeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        @Override
        final public int getLayers()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayers(this.nativeRef);
        }
        private native int native_getLayers(long _nativeRef);

        @Override
        final public void setMips(boolean mips)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMips(this.nativeRef, mips);
        }
        private native void native_setMips(long _nativeRef, boolean mips);

        @Override
        final public boolean hasMips()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasMips(this.nativeRef);
        }
        private native boolean native_hasMips(long _nativeRef);

        @Override
        final public void setTiling(boolean tiling)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTiling(this.nativeRef, tiling);
        }
        private native void native_setTiling(long _nativeRef, boolean tiling);

        @Override
        final public boolean getTiling()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTiling(this.nativeRef);
        }
        private native boolean native_getTiling(long _nativeRef);

        /**
         * The enum value goes to native code as is; getFilteringMode reads it back from native
         * code, not from any copy held on this side.
         */
        @Override
        final public void setFiltering(TextureFilteringMode filtering)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFiltering(this.nativeRef, filtering);
        }
        private native void native_setFiltering(long _nativeRef, TextureFilteringMode filtering);

        @Override
        final public TextureFilteringMode getFilteringMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFilteringMode(this.nativeRef);
        }
        private native TextureFilteringMode native_getFilteringMode(long _nativeRef);

        @Override
        final public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
