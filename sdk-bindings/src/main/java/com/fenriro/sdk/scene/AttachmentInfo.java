package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Attachment behavior to load/store data from/to GPU memory in specific of render pass. Union of
 * data specific to load and store operations to simplify the interface of the library. All data
 * somehow related to colour load/store are combined into single generic structure. Depth & stencil
 * attachments shall use the generic colour attachment interface.
 */
@Keep
public final class AttachmentInfo
{
    /**
     * All fields are final and set only in the constructor, so an instance never changes which
     * objects it refers to. Package-private access lets this package read them directly.
     */
    final AttachmentLoadOp loadBehaviour;

    final AttachmentStoreOp storeBehaviour;

    final PixelFormatType format;

    final Vec4 clearColor;

    final boolean generateMipmaps;

    public AttachmentInfo(@NonNull AttachmentLoadOp loadBehaviour, @NonNull AttachmentStoreOp storeBehaviour, @NonNull PixelFormatType format, @NonNull Vec4 clearColor, boolean generateMipmaps)
    {
        this.loadBehaviour = loadBehaviour;
        this.storeBehaviour = storeBehaviour;
        this.format = format;
        this.clearColor = clearColor;
        this.generateMipmaps = generateMipmaps;
    }

    @NonNull
    public AttachmentLoadOp getLoadBehaviour()
    {
        return loadBehaviour;
    }

    @NonNull
    public AttachmentStoreOp getStoreBehaviour()
    {
        return storeBehaviour;
    }

    @NonNull
    public PixelFormatType getFormat()
    {
        return format;
    }

    @NonNull
    public Vec4 getClearColor()
    {
        return clearColor;
    }

    /** Command to generate mipmaps for texture data bound to this attachment. */
    public boolean getGenerateMipmaps()
    {
        return generateMipmaps;
    }

    @Override
    public String toString()
    {
        // For example, with no space after the commas, this gives
        // "AttachmentInfo{loadBehaviour=X,storeBehaviour=Y,format=Z,clearColor=C,generateMipmaps=false}".
        return "AttachmentInfo{" +
                "loadBehaviour=" + loadBehaviour +
                "," + "storeBehaviour=" + storeBehaviour +
                "," + "format=" + format +
                "," + "clearColor=" + clearColor +
                "," + "generateMipmaps=" + generateMipmaps +
        "}";
    }
}
