/*
 * Exposes a text texture whose state lives in native code, through an interface backed by the
 * nested CppProxy class. CppProxy holds a native handle and forwards each interface call to a
 * matching private native method, passing the handle first. A shared destroyed flag makes the
 * release of that handle run at most once, whether it comes from an explicit call or from
 * finalization. Any method used after release fails its assertion when assertions are enabled.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * @brief Represents text texture.
  */
@Keep
public interface TextTexture  {
    /** Loads resource from the specified `Resource` object */
    void loadResource(@Nullable Resource resource);
    /** Gets current texture width */
    int getWidth();
    /** Gets current texture height */
    int getHeight();
    /** Sets width of the texture */
    void setWidth(int width);
    /** Sets height of the texture */
    void setHeight(int height);
    /** Sets text that has to be rendered on the texture */
    void setText(@NonNull String text);
    /** Gets rendered text */
    @NonNull String getText();
    /** Sets name of the font used for rendering */
    void setFont(@NonNull String font);
    /** Gets name of the font used for rendering */
    @NonNull String getFont();
    /**
     * Returns whatever the native side yields for this texture viewed as an Image; it is declared
     * nullable, so callers must handle a null result.
     */
    @Nullable Image asImage();

    /**
     * Final proxy that adds no state of its own beyond the native handle and the release flag;
     * every override reads the handle and delegates to native code.
     */
    @Keep
    final class CppProxy implements TextTexture
    {
        /**
         * Opaque native handle, fixed at construction and never zero; it is passed as the first
         * argument of every native call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every later native call receives a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * getAndSet flips the flag and returns its old value in one atomic step, so concurrent or
         * repeated calls release the native handle once only.
         */
        public void _djinni_private_destroy()
        {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native handle when the proxy is finalized; after an earlier explicit
         * release this does nothing further, because the flag is already set.
         */
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Unlike the other overrides this one is not marked final, which changes nothing because
         * the enclosing class is final.
         */
        @Override
        public void loadResource(Resource resource)
        {
            // The guard runs only when assertions are enabled; otherwise the call goes straight to
            // native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_loadResource(this.nativeRef, resource);
        }
        private native void native_loadResource(long _nativeRef, Resource resource);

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
        final public void setWidth(int width)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setWidth(this.nativeRef, width);
        }
        private native void native_setWidth(long _nativeRef, int width);

        @Override
        final public void setHeight(int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setHeight(this.nativeRef, height);
        }
        private native void native_setHeight(long _nativeRef, int height);

        @Override
        final public void setText(String text)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setText(this.nativeRef, text);
        }
        private native void native_setText(long _nativeRef, String text);

        @Override
        final public String getText()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getText(this.nativeRef);
        }
        private native String native_getText(long _nativeRef);

        @Override
        final public void setFont(String font)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setFont(this.nativeRef, font);
        }
        private native void native_setFont(long _nativeRef, String font);

        @Override
        final public String getFont()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFont(this.nativeRef);
        }
        private native String native_getFont(long _nativeRef);

        @Override
        final public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);
    }
}
