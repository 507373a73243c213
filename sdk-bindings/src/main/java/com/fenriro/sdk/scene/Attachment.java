package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/** This interface represents a render target interface. */
@Keep
public interface Attachment
{
    /**
     * An attachment can be set to a specific type (global main color, main color) or just be a
     * generic named one.
     */
    @NonNull
    AttachmentType getAttachmentType();

    /**
     * Change an attachment type. It can be set as:
     * - kColor if attachment is a generic one, for example for offscreen rendering
     * - kMainColor / kMainColor result color using for rendering to screen
     */
    void setType(@NonNull AttachmentType type);

    /** Background color which will be used in case of need to clear color buffer */
    void setClearColor(@NonNull Vec4 color);

    /**
     * This returns the color set by setClearColor or through setInfo. It is used only when the
     * color buffer is cleared.
     */
    @NonNull
    Vec4 getClearColor();

    /**
     * Explicit width.
     * @param w - 0 is automatic banding with render target resolution, positive value is explicit
     *         size
     */
    void setWidth(int w);

    /**
     * Explicit height.
     * @param h - 0 is automatic banding with render target resolution, positive value is explicit
     *         size
     */
    void setHeight(int h);

    int getWidth();

    int getHeight();

    /**
     * Specifies how rendering pipeline handles the buffer during the pass, other attachments
     * properties will be defined by default.
     *
     * Setting / getting attachment info is very expensive operation. Many rendering resources must
     * be recreated under the hood, because pixel format and actual pixels may have different size.
     * It is strongly recommended to use this call only once when attachment is created and/or
     * initialized with default settings.
     */
    void setInfo(@NonNull AttachmentInfo info);

    /**
     * The note on setInfo says reading the info is also expensive. Keep the returned value rather
     * than reading it on every frame.
     */
    @NonNull
    AttachmentInfo getInfo();

    /** Pixel format: BGRA, RGBA8888, RGB888 or Gray */
    void setFormat(@NonNull PixelFormatType format);

    @NonNull
    PixelFormatType getFormat();

    /**
     * Apply texture filtering mode on the images which is loaded to graphic API. By default
     * TextureFilteringMode::Bilinear is applied.
     */
    void setFilteringMode(@NonNull TextureFilteringMode filtering);

    @NonNull
    TextureFilteringMode getFilteringMode();

    /** @return Cast to an image object or nullptr if not applicable */
    @Nullable
    Image asImage();

    @Keep
    final class CppProxy implements Attachment
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every built proxy has a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the caller that flips the flag from false reaches nativeDestroy. This holds
            // across threads and across an explicit destroy followed by finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // This frees the native attachment if the proxy is collected without an explicit
            // destroy.
            _djinni_private_destroy();
            super.finalize();
        }

        private native AttachmentType native_getAttachmentType(long _nativeRef);

        @Override
        public AttachmentType getAttachmentType()
        {
            // This check runs only with Java assertions enabled. Without them, a destroyed proxy
            // still reaches the native call.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAttachmentType(this.nativeRef);
        }

        private native void native_setType(long _nativeRef, AttachmentType type);

        @Override
        public void setType(AttachmentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setType(this.nativeRef, type);
        }

        private native void native_setClearColor(long _nativeRef, Vec4 color);

        @Override
        public void setClearColor(Vec4 color)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setClearColor(this.nativeRef, color);
        }

        private native Vec4 native_getClearColor(long _nativeRef);

        @Override
        public Vec4 getClearColor()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getClearColor(this.nativeRef);
        }

        private native void native_setWidth(long _nativeRef, int w);

        @Override
        public void setWidth(int w)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // A width of 0 means automatic sizing from the render target, and a positive value is
            // an explicit size. Java does not check for negative values, and setHeight follows the
            // same rule.
            native_setWidth(this.nativeRef, w);
        }

        private native void native_setHeight(long _nativeRef, int h);

        @Override
        public void setHeight(int h)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setHeight(this.nativeRef, h);
        }

        private native int native_getWidth(long _nativeRef);

        @Override
        public int getWidth()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getWidth(this.nativeRef);
        }

        private native int native_getHeight(long _nativeRef);

        @Override
        public int getHeight()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHeight(this.nativeRef);
        }

        private native void native_setInfo(long _nativeRef, AttachmentInfo info);

        @Override
        public void setInfo(AttachmentInfo info)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Setting the info recreates rendering resources under the hood. Call it once, when
            // the attachment is created or initialized, not per frame.
            native_setInfo(this.nativeRef, info);
        }

        private native AttachmentInfo native_getInfo(long _nativeRef);

        @Override
        public AttachmentInfo getInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getInfo(this.nativeRef);
        }

        private native void native_setFormat(long _nativeRef, PixelFormatType format);

        @Override
        public void setFormat(PixelFormatType format)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The format is one of BGRA, RGBA8888, RGB888 or Gray. Changing it can also change the
            // pixel size of the resources behind this attachment.
            native_setFormat(this.nativeRef, format);
        }

        private native PixelFormatType native_getFormat(long _nativeRef);

        @Override
        public PixelFormatType getFormat()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFormat(this.nativeRef);
        }

        private native void native_setFilteringMode(long _nativeRef, TextureFilteringMode filtering);

        @Override
        public void setFilteringMode(TextureFilteringMode filtering)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // If this is never called, the filtering mode is bilinear.
            native_setFilteringMode(this.nativeRef, filtering);
        }

        private native TextureFilteringMode native_getFilteringMode(long _nativeRef);

        @Override
        public TextureFilteringMode getFilteringMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFilteringMode(this.nativeRef);
        }

        private native Image native_asImage(long _nativeRef);

        @Override
        public Image asImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // This returns null when the attachment cannot be viewed as an image. Check the result
            // before use.
            return native_asImage(this.nativeRef);
        }
    }
}
