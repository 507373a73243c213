package com.fenriro.sdk.output;

import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLOrientableTextureReader;
import com.fenriro.sdk.internal.gl.IOrientable;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.player.IDirectBufferAllocator;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.player.SimpleDirectBufferAllocator;
import com.fenriro.sdk.player.VerifyCloseable;
import com.fenriro.sdk.render_target.IRenderTargetPresentable;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents a class the accepts an image in the final fully rendered state
 * copies pixel buffer and notifies <code>IFramePixelBufferProvider</code> to provide <code>FramePixelBuffer</code> data.
 * The class increases the reference count so that default implementation of <code>SimpleDirectBufferAllocator</code> can be used.
 * In this case is it necessary to release <code>ByteBuffer</code> using <code>SimpleDirectBufferAllocator.retainBuffer()</code>.
 */
public class FrameOutput extends VerifyCloseable implements IOutput, IOrientable
{

    /**
     * When parameter value is SYNC the pixel data is read synchronously.
     * When parameter value is ASYNC the pixel data is read asynchronously through a mapped buffer.
     * In this case requested pixel buffer's data is delivered
     * into IFramePixelBufferProvider.onFrame(...) callback with one frame delay compared to SYNC.
     */
    public enum ReadBufferMode
    {
        SYNC, ASYNC;
    }

    // Interface for IFramePixelBufferProvider,
    // which gives ability to get FramePixelBufferData (contains ByteBuffer data)
    // when the IFramePixelBufferProvider method is called.
    public interface IFramePixelBufferProvider
    {
        void onFrame(IOutput output, FramePixelBuffer pixelBufferData);
    }

    /**
     * frame stays null when nothing was read. needUnmap means frame wraps mapped PBO memory that
     * must be unmapped after the callback.
     */
    private static final class ReadTextureDataResult
    {
        FramePixelBuffer frame = null;
        boolean needUnmap = false;
    }


    private final ReadBufferMode mReadBufferMode;
    private final IFramePixelBufferProvider mCallback;

    // Allocator, which gives byte buffer.
    private final IDirectBufferAllocator mAllocator;
    /**
     * True only when this class made its own SimpleDirectBufferAllocator. Only then are buffers
     * retained after the callback and the allocator cleared on close.
     */
    private final boolean mUsedDefaultAllocator;

    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;
    private GLOrientableTextureReader mTextureReader;

    /**
     * Setters only record changes. readTextureData applies them during present under the same
     * lock.
     */
    private boolean mOrientationWasChanged;
    private boolean mFormatWasChanged;
    private boolean mMirroring;

    private Orientation mOrientation;
    private FramePixelBufferFormat mFormat;

    private int mWidth, mHeight;
    private int mMinBufferSize;
    private int[] mPlaneOffsets;
    private int[] mPlaneStrides;
    private int[] mPixelStrides;

    public FrameOutput(@NonNull final IFramePixelBufferProvider callback)
    {
        this(callback, null, ReadBufferMode.SYNC);
    }

    public FrameOutput(@NonNull final IFramePixelBufferProvider callback, @NonNull final ReadBufferMode readBufferMode)
    {
        this(callback, null, readBufferMode);
    }

    public FrameOutput(@NonNull final IFramePixelBufferProvider callback, final IDirectBufferAllocator allocator)
    {
        this(callback, allocator, ReadBufferMode.SYNC);
    }

    /**
     * mAllocator is never null after construction, because a null allocator is replaced by a
     * SimpleDirectBufferAllocator.
     */
    public FrameOutput(@NonNull final IFramePixelBufferProvider callback, final IDirectBufferAllocator allocator, @NonNull final ReadBufferMode readBufferMode)
    {
        super("FrameOutput");

        mCallback = callback;
        setFormat(FramePixelBufferFormat.BPC8_RGBA);
        setOrientation(Orientation.UP, false);

        mUsedDefaultAllocator = (allocator == null);
        if (mUsedDefaultAllocator)
        {
            mAllocator = new SimpleDirectBufferAllocator();
        }
        else
        {
            mAllocator = allocator;
        }

        mReadBufferMode = readBufferMode;
    }

    public synchronized void setFormat(FramePixelBufferFormat format)
    {
        mFormat = format;
        mFormatWasChanged = true;
    }

    @Override
    public synchronized void setOrientation(Orientation orientation, boolean mirroring)
    {
        mOrientation = orientation;
        mMirroring = mirroring;
        mOrientationWasChanged = true;
    }

    /**
     * Runs only inside present, with the offscreen surface current and mTextureReader created. The
     * plane layout is recomputed only when size or format changes, so repeated frames reuse the
     * arrays.
     */
    private ReadTextureDataResult readTextureData(final int textureId, final int width, final int height) {
        if (mOrientationWasChanged) {
            mTextureReader.setOrientation(mOrientation, mMirroring);
            mOrientationWasChanged = false;
        }

        if (mWidth != width || mHeight != height || mFormatWasChanged) {
            mWidth = width;
            mHeight = height;

            if (mFormat.isI420()) {
                // Minimum buffer size
                mMinBufferSize = GLOrientableTextureReader.calculateMinYuvBufferSize(width, height);
                // planes offsets
                mPlaneOffsets = GLOrientableTextureReader.calculateOffsets(width, height);
                mPlaneStrides = GLOrientableTextureReader.calculateStrides(width);
                // One byte per sample in each of the three planes.
                mPixelStrides = new int[]{1, 1, 1};

                mTextureReader.setFormat(mFormat.getColorStandard(), mFormat.getColorRange());
            }
            else if (mFormat.isBpc8()) {
                // Minimum buffer size
                mMinBufferSize = GLOrientableTextureReader.calculateMinBufferSize(width, height, mFormat.getPixelFormat());
                // RGBA planes
                mPlaneOffsets = new int[1];
                mPlaneOffsets[0] = 0;
                mPlaneStrides = new int[1];
                // Row stride for a plane of width * components bytes. The pixel stride equals the
                // component count.
                mPlaneStrides[0] = GLOrientableTextureReader.calculateStrideForPlane(width * mFormat.getPixelComponents(), 0);
                mPixelStrides = new int[1];
                mPixelStrides[0] = mFormat.getPixelComponents();

                mTextureReader.setFormat(mFormat.getPixelFormat());
            }

            mFormatWasChanged = false;
        }

        ReadTextureDataResult res = new ReadTextureDataResult();
        //For SYNCHRONOUS reading, allocate a new buffer, retrieve the frame and enqueue it through providing callback
        if(mReadBufferMode == ReadBufferMode.SYNC) {
            // Sized from the layout computed above.
            final ByteBuffer byteBuffer = mAllocator.allocateBuffer(mMinBufferSize);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mTextureReader.readOrientedTextureData(textureId, width, height, byteBuffer);
            // Rewind so the consumer reads from the start of the frame.
            byteBuffer.rewind();

            res.frame = new FramePixelBuffer(byteBuffer, mPlaneOffsets, mPlaneStrides, mPixelStrides, width, height, mFormat);

        }
        else {//For ASYNC mode:
            //request the frame from GL layer so it could be available during the NEXT event loop
            //this slightly increases the latency, but avoids a blocking read
            final ByteBuffer byteRef = mTextureReader.mapOrientedTextureData(textureId, width, height);
            // Without mapped data the result carries no frame, and present calls no callback.
            if(byteRef == null)
                return res;

            if(mAllocator != null) {
                //allocate a new ByteBuffer and copy the frame data to avoid leaking native resources
                //please note that this harms the performance
                final ByteBuffer buffer = mAllocator.allocateBuffer(mMinBufferSize);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // put copies all remaining mapped bytes. They must fit in mMinBufferSize, or put
                // throws BufferOverflowException.
                buffer.put(byteRef);
                buffer.rewind();
                // Unmapped right after the copy, so the mapping is not held while the callback
                // runs.
                mTextureReader.unmapPBO();

                res.frame = new FramePixelBuffer(buffer, mPlaneOffsets, mPlaneStrides, mPixelStrides, width, height, mFormat);
            }
            else {
                //pass the mapped ByteBuffer directly to Java layer
                //More efficient, but the mapped buffer has to be unmapped after the callback
                res.frame = new FramePixelBuffer(byteRef, mPlaneOffsets, mPlaneStrides, mPixelStrides, width, height, mFormat);
                res.needUnmap = true;
            }
        }
        return res;
    }

    @Override
    public synchronized void present(final IRenderTargetPresentable context)
    {
        if (mIsClosed)
        {
            Log.e(mTag, "The FrameOutput::present(...) method was called on a closed object.");
            return;
        }


        // On first use create an EGL context sharing resources with the render target's context.
        if (mEglCore == null)
        {
            // context must be an OpenGLRenderTarget. The new context shares its objects, so the
            // render target's texture can be read here.
            final EglCore prevEglCore = ((OpenGLRenderTarget) context).getContext();
            mEglCore = new EglCore(prevEglCore.getEGLContext(), EglCore.FLAG_TRY_GLES3);
            // The 1x1 surface only gives the context something to be current on; pixels come from
            // the shared texture.
            mOffscreenSurface = new OffscreenSurface(mEglCore, 1, 1);
            mOffscreenSurface.makeCurrent();
            mTextureReader = new GLOrientableTextureReader(mReadBufferMode == ReadBufferMode.ASYNC);
        }

        // Made current on every call, because the context is released at the end of each present.
        mOffscreenSurface.makeCurrent();
        Size size = context.getRenderingSize();
        // LEFT and RIGHT turn the frame a quarter, so the read frame is as wide as the target is
        // high. The reader sizes its frame buffer and sample steps from the turned size.
        if (mOrientation == Orientation.LEFT || mOrientation == Orientation.RIGHT)
        {
            size = new Size(size.getHeight(), size.getWidth());
        }
        ReadTextureDataResult res = readTextureData(((OpenGLRenderTarget)context).getGlTexture(), size.getWidth(), size.getHeight());
        FramePixelBuffer pixelBufferData = res.frame;
        if (pixelBufferData != null)
        {
            // The callback runs synchronously, holding this object's lock, before any mapping is
            // released.
            mCallback.onFrame(this, pixelBufferData);
            if (mUsedDefaultAllocator)
            {
                // Keep the buffer referenced until the lib user releases it.
                ((SimpleDirectBufferAllocator) mAllocator).retainBuffer(res.frame.getBuffer());
            }
        }
        if(res.needUnmap)
            mTextureReader.unmapPBO();

        // Unbind EGL instance from thread.
        if (mEglCore != null)
            mEglCore.makeNothingCurrent();
    }

    @Override
    public synchronized void close()
    {
        // Returns early when present never ran, and then the default allocator is not cleared
        // either.
        super.close();

        if (mEglCore == null)
        {
            return;
        }

        // The context is made current first so the reader's GL resources are released in it. The
        // surface is released before the EglCore.
        mOffscreenSurface.makeCurrent();
        if (mTextureReader != null)
        {
            mTextureReader.close();
            mTextureReader = null;
        }

        mOffscreenSurface.release();
        mOffscreenSurface = null;

        mEglCore.release();
        mEglCore = null;

        if (mUsedDefaultAllocator)
        {
            ((SimpleDirectBufferAllocator) mAllocator).clear();
        }
    }
}
