/*
 * Renders a source texture into an offscreen framebuffer, applying the orientation and mirroring
 * set through setOrientation, then reads the pixels back either as RGBA or as packed I420. The
 * RGBA path draws the texture unchanged. The I420 path runs a shader that packs four converted
 * samples into each output RGBA texel, and draws three viewports: the luma plane on top and the
 * two half-size chroma planes side by side below it. prepare sizes the framebuffer and the
 * optional pair of pixel buffer objects from the active processor and the frame size.
 * readOrientedTextureData copies synchronously into a caller buffer, while mapOrientedTextureData
 * plus unmapPBO form a double-buffered readback that returns the previous call's frame.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES30;
import android.os.Build;
import android.util.Size;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.internal.YuvConversionMatrices;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.PixelFormat;

import java.nio.ByteBuffer;

public class GLOrientableTextureReader extends GLFrameSurfaceHandler {
    private static final String FRAGMENT_SHADER_PROGRAM_PLANAR = "#version 300 es\n" +
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "in vec2 vTexCoord;\n" +
            "out vec4 outFragColor;\n" +
            "void main()  {\n" +
            "  outFragColor = texture(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Each output texel packs four neighbouring source samples, taken at -1.5, -0.5, +0.5 and +1.5
     * steps of xUnit along the sampled direction. Each sample is reduced to one plane value by
     * dot(coeffs.rgb, rgb) + coeffs.a, so one RGBA row carries four bytes of a plane row.
     */
    private static final String FRAGMENT_SHADER_PROGRAM_I420 = "#version 300 es\n" +
            "precision mediump float;\n" +
            "uniform vec2 xUnit;\n" +
            "uniform vec4 coeffs;\n" +
            "uniform sampler2D sTexture;\n" +
            "in vec2 vTexCoord;\n" +
            "out vec4 outFragColor;\n" +
            "void main() {\n" +
            "  outFragColor.r = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord - 1.5 * xUnit).rgb);\n" +
            "  outFragColor.g = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord - 0.5 * xUnit).rgb);\n" +
            "  outFragColor.b = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord + 0.5 * xUnit).rgb);\n" +
            "  outFragColor.a = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord + 1.5 * xUnit).rgb);\n" +
            "}\n";

    /**
     * After the constructor exactly one processor flag is true, because both init methods clear
     * the current processor before setting their own flag.
     */
    private boolean mYuvProcessorUsing = false;
    private boolean mPlanarProcessorUsing = false;
    /**
     * Forces prepare to resize the framebuffer and rebuild the pixel buffers even when the frame
     * size is unchanged, because the two processors need differently shaped targets.
     */
    private boolean mProcessorWasChanged = false;
    private RenderBuffer mFrameBuffer;

    private GLShaderProgram mShader;
    private int mUniformSampler;
    private int mPixelStepLocation;
    private int mCoeffsLocation;
    private Size mSize;
    private Size mHalfSize;
    private boolean mUpdateSteps = true;
    /**
     * Unit direction chosen by setOrientation; prepare divides it by the width to get the luma
     * step in mPixelSteps[0..1] and the doubled chroma step in [2..3].
     */
    private float[] mPixelStepSign;
    private float[] mPixelSteps;
    private float[] mCvtMat;

    private final boolean mUsePBO;
    private final int PBO_BUFFERS_MAX = 2;
    private int mPBOBufferSize;
    private int[] mPBO;
    /**
     * mapOrientedTextureData keeps the read index and the map index on different buffers of the
     * two.
     */
    private int mPBOReadBufferIndex = 0;
    private int mPBOMapBufferIndex = 0;

    public GLOrientableTextureReader() {
        this(false);
    }

    public GLOrientableTextureReader(boolean usePBO) {
        // Requesting pixel buffer objects below API 24 fails here instead of at the first
        // readback.
        if (!isPBOSupported() && usePBO)
            throw new RuntimeException("GLOrientableTextureReader: PixelBufferObject is not supported");

        mUsePBO = usePBO;
        // Starts in RGBA mode with the pass-through shader.
        setFormat(PixelFormat.RGBA);
    }

    @ChecksSdkIntAtLeast(api = 24)
    public static boolean isPBOSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Replaces the current shader with the I420 packer and looks up its three uniforms.
     * mProcessorWasChanged makes the next prepare reallocate for the YUV layout.
     */
    private void initYuvProcessor() {
        clearProcessor();
        mShader = new GLShaderProgram(SIMPLE_VERTEX_SHADER_PROGRAM,
                FRAGMENT_SHADER_PROGRAM_I420);
        mUniformSampler = mShader.getUniformLocation("sTexture");
        mPixelStepLocation = mShader.getUniformLocation("xUnit");
        mCoeffsLocation = mShader.getUniformLocation("coeffs");
        mYuvProcessorUsing = true;
        mProcessorWasChanged = true;

        GlUtils.checkGlErrorNoException("GLOrientableTextureReader.initYuvProcessor");
    }

    private void initPlanarProcessor() {
        clearProcessor();
        mShader = new GLShaderProgram(SIMPLE_VERTEX_SHADER_PROGRAM,
                FRAGMENT_SHADER_PROGRAM_PLANAR);
        mUniformSampler = mShader.getUniformLocation("sTexture");
        mPlanarProcessorUsing = true;
        mProcessorWasChanged = true;

        GlUtils.checkGlErrorNoException("GLOrientableTextureReader.initPlanarProcessor");
    }

    /**
     * Allocates both pack buffers at mPBOBufferSize, so prepare must compute that size first.
     * Their contents stay undefined until a glReadPixels writes them.
     */
    private void initPBO() {
        if (mUsePBO && isPBOSupported()) {
            clearPBO();

            mPBO = new int[PBO_BUFFERS_MAX];
            GLES30.glGenBuffers(PBO_BUFFERS_MAX, mPBO, 0);
            for (int i = 0; i < PBO_BUFFERS_MAX; ++i) {
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPBO[i]);
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mPBOBufferSize, null, GLES30.GL_STREAM_READ);
            }
            // Unbinding matters because, while a pixel pack buffer is bound, glReadPixels treats
            // its pointer argument as an offset into that buffer and not as client memory.
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        }
    }

    private void clearPBO() {
        if (mPBO != null) {
            GLES30.glDeleteBuffers(PBO_BUFFERS_MAX, mPBO, 0);
            mPBO = null;
        }
    }

    private void clearProcessor() {
        if (mShader != null) {
            mShader.close();
            mShader = null;
        }
        mPlanarProcessorUsing = false;
        mYuvProcessorUsing = false;
    }

    private void prepare(final int width, final int height) {
        int width_up = 0;
        int height_up = 0;
        mPBOBufferSize = 0;

        if (mPlanarProcessorUsing) {
            // The RGBA target width is rounded up to even, so 101 becomes 102.
            // calculateMinBufferSize gives the matching 408 bytes per row.
            width_up = (width + 1) & ~1;
            height_up = height;
            mPBOBufferSize = calculateMinBufferSize(width, height, PixelFormat.RGBA);

        } else if (mYuvProcessorUsing) {
            // Each RGBA texel carries four plane bytes, so the target is stride/4 texels wide.
            // Width 100 gives stride 104, which is 26 texels. Height 100 gives 150 rows: 100 for Y
            // and 50 shared by U and V. That totals 26*4*150 = 15600 bytes, equal to 104*100*3/2.
            width_up = calculateStrideForPlane(width, 0) / 4;
            height_up = height + (height / 2);
            mPBOBufferSize = calculateMinYuvBufferSize(width, height);
        }

        // A size change or a processor switch resizes the existing target, recreates the pack
        // buffers at the new size and recomputes the steps.
        if (mFrameBuffer != null &&
                (mFrameBuffer.getWidth() != width_up
                        || mFrameBuffer.getHeight() != height_up
                        || mProcessorWasChanged)) {
            mFrameBuffer.resize(width_up, height_up);
            mSize = new Size(width_up, height);
            mHalfSize = new Size(width_up / 2, height / 2);
            initPBO();
            mUpdateSteps = true;
            mProcessorWasChanged = false;
        }

        if (mFrameBuffer == null) {
            mSize = new Size(width_up, height);
            mHalfSize = new Size(width_up / 2, height / 2);
            mFrameBuffer = RenderBuffer.prepareFrameBuffer(width_up, height_up);
            initPBO();
            mProcessorWasChanged = false;
        }

        // mPixelStepSign is assigned only in setOrientation, so it must have run before this
        // point. Both components are divided by width. For width 100 facing UP unmirrored, the
        // luma step is (0.01, 0) and the chroma step is (0.02, 0), since each chroma texel spans
        // two luma columns.
        if (mUpdateSteps) {
            float stepX = mPixelStepSign[0] / width;
            float stepY = mPixelStepSign[1] / width;
            mPixelSteps = new float[4];
            mPixelSteps[0] = stepX;
            mPixelSteps[1] = stepY;
            mPixelSteps[2] = stepX * 2;
            mPixelSteps[3] = stepY * 2;
            mUpdateSteps = false;
        }
    }

    /*
     * Draw frame to frame buffer
     */
    private void render(final int srcTextureId, final int width, final int height) {
        prepare(width, height);

        // Uniform setters act on the program currently in use, so the shader is made current
        // before any of them.
        mShader.use();
        GlUtils.setupSampler(0, mUniformSampler, srcTextureId, false);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffer.getFrameBufferId());
        // With blending, depth and culling off and a transparent clear, each texel is written
        // exactly as the shader outputs it.
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glColorMask(true, true, true, true);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        if (mYuvProcessorUsing) {
            float[] coeffs = mCvtMat;

            mShader.setUniformVec4(mCoeffsLocation, coeffs, YuvConversionMatrices.OFFSET_TO_Y_COEFFS);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 0);
            // Luma pass fills the full-size area at the origin, using the luma step.
            GLES30.glViewport(0, 0, mSize.getWidth(), mSize.getHeight());
            drawSurface();

            mShader.setUniformVec4(mCoeffsLocation, coeffs, YuvConversionMatrices.OFFSET_TO_U_COEFFS);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 2);
            // U fills the left half of the rows below the luma area and V fills the right half;
            // both use the chroma step at offset 2.
            GLES30.glViewport(0, mSize.getHeight(), mHalfSize.getWidth(), mHalfSize.getHeight());
            drawSurface();

            mShader.setUniformVec4(mCoeffsLocation, coeffs, YuvConversionMatrices.OFFSET_TO_V_COEFFS);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 2);
            GLES30.glViewport(mHalfSize.getWidth(), mSize.getHeight(), mHalfSize.getWidth(), mHalfSize.getHeight());
            drawSurface();

        } else if (mPlanarProcessorUsing) {
            // The RGBA pass covers the whole even-width target.
            GLES30.glViewport(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight());
            drawSurface();
        }

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLShaderProgram.unuse();
        GlUtils.checkGlErrorNoException("GLOrientableTextureReader.render");
    }

    public void setFormat(ColorStd std, ColorRange range) {
        // The matrix is refreshed on every call, but the shader is rebuilt only when switching
        // away from RGBA. Calling this switches the output to I420.
        mCvtMat = YuvConversionMatrices.getConvMatrixFromRgbToYuv(std, range);
        if (!mYuvProcessorUsing)
            initYuvProcessor();
    }

    public void setFormat(PixelFormat pixelFormat) {
        // RGBA is the only accepted format here; choosing it switches back to the pass-through
        // shader.
        if (pixelFormat == PixelFormat.RGBA) {
            if (!mPlanarProcessorUsing)
                initPlanarProcessor();
            return;
        }
        throw new RuntimeException("Unsupported pxiel format: " + pixelFormat);
    }

    @Override
    public void setOrientation(Orientation orientation, boolean isMirrored) {
        // LEFT and RIGHT are swapped before the value reaches both the base class and the
        // step-sign choice below.
        if (orientation == Orientation.LEFT) {
            orientation = Orientation.RIGHT;
        } else if (orientation == Orientation.RIGHT) {
            orientation = Orientation.LEFT;
        }

        super.setOrientation(orientation, isMirrored);
        mPixelStepSign = new float[]{0.0f, 0.0f};
        // The sign sets the source axis and direction that output columns advance along. UP steps
        // +x, DOWN steps -x, and after the swap RIGHT steps -y and LEFT steps +y. Mirroring flips
        // each sign.
        switch (orientation) {
            case UP:
                mPixelStepSign[0] = isMirrored ? -1.0f : 1.0f;
                break;
            case DOWN:
                mPixelStepSign[0] = isMirrored ? 1.0f : -1.0f;
                break;
            case RIGHT:
                mPixelStepSign[1] = isMirrored ? 1.0f : -1.0f;
                break;
            case LEFT:
                mPixelStepSign[1] = isMirrored ? -1.0f : 1.0f;
                break;
        }
        mUpdateSteps = true;
    }

    public static int calculateStrideForPlane(final int width, final int plane) {
        // Rounds width up to a multiple of 8, whatever the plane: 100 gives 104, and 104 stays
        // 104.
        return (width + 7) & ~7;
    }

    public static int calculateOffsetForPlane(final int width, final int height, final int plane) {
        // Plane 1 starts after the luma plane. Plane 2 starts half a stride further, because U and
        // V share each stride-wide row below it. For 100x100 the offsets are 10400 and 10452; any
        // other plane gives 0.
        if (plane == 1) {
            return calculateStrideForPlane(width, plane) * height;
        } else if (plane == 2) {
            return calculateStrideForPlane(width, plane) * height + calculateStrideForPlane(width, plane) / 2;
        }

        return 0;
    }

    public static int[] calculateStrides(final int width) {
        int stride = calculateStrideForPlane(width, 0);
        // All three planes report the luma stride, because each chroma row sits in half of a
        // full-stride row.
        return new int[]{stride, stride, stride};
    }

    public static int[] calculateOffsets(final int width, final int height) {
        int stride = calculateStrideForPlane(width, 0);
        int[] offsets = new int[3];
        offsets[0] = 0;
        offsets[1] = stride * height;
        offsets[2] = offsets[1] + stride / 2;

        return offsets;
    }

    public static int calculateMinYuvBufferSize(final int width, final int height) {
        // The stride times height luma bytes, plus half that for the chroma rows.
        return calculateStrideForPlane(width, 0) * height * 3 / 2;
    }

    public static int calculateMinBufferSize(final int width, final int height, final PixelFormat pixelFormat) {
        if (pixelFormat == PixelFormat.RGBA) {
            // Four bytes per pixel, rounded up to 8. For width 101 this is 408, which equals the
            // row of the even-rounded 102-texel framebuffer.
            return calculateStrideForPlane(width * 4, 0) * height;
        }

        throw new RuntimeException("Unsupported pxiel format: " + pixelFormat);
    }

    /*
     * Returns texture in YUV or RGB format with chosen orientation
     */
    public ByteBuffer mapOrientedTextureData(final int srcTextureId, final int width, final int height) {

        render(srcTextureId, width, height);

        if (isPBOSupported() && mPBO != null) {

            // The read index advances on each call and the map index is always the other buffer.
            // The returned data therefore lags one call behind, and the first call maps a buffer
            // not yet written.
            mPBOReadBufferIndex = (mPBOReadBufferIndex + 1) % PBO_BUFFERS_MAX;
            final int readPBOId = mPBO[mPBOReadBufferIndex];

            mPBOMapBufferIndex = (mPBOReadBufferIndex + 1) % PBO_BUFFERS_MAX;
            final int mapPBOId = mPBO[mPBOMapBufferIndex];

            // Read pixels into one buffer, to be mapped on the next call
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffer.getFrameBufferId());
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, readPBOId);
            // The final 0 is a byte offset into the bound pack buffer, not a client pointer.
            GLES30.glReadPixels(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight(), GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);

            // Map the other buffer, filled on the previous call
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mapPBOId);
            // The buffer stays valid until unmapPBO. Call unmapPBO before the next call, because
            // the next call reads pixels into this same buffer.
            ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0,
                    mPBOBufferSize, GLES30.GL_MAP_READ_BIT);
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

            GlUtils.checkGlErrorNoException("GLOrientableTextureReader.mapOrientedTextureData");

            return buffer;
        }

        // Reached when the reader was constructed without pixel buffer objects.
        throw new RuntimeException("Pixel buffer object was not created.");
    }

    public void unmapPBO() {
        if (mPBO != null) {
            // Targets the buffer last mapped by mapOrientedTextureData.
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPBO[mPBOMapBufferIndex]);
            int[] mapped = new int[]{0};
            GLES30.glGetBufferParameteriv(GLES30.GL_PIXEL_PACK_BUFFER, GLES30.GL_BUFFER_MAPPED, mapped, 0);
            if (mapped[0] == GLES30.GL_TRUE) {
                // Unmap only if the buffer is currently mapped
                GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
            }

            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            GlUtils.checkGlErrorNoException("GLOrientableTextureReader.unmapPBO");
        }
    }

    /*
     * Returns texture in YUV format (I420_P) or RGB with chosen orientation
     */
    public void readOrientedTextureData(final int srcTextureId, final int width, final int height,
                                        @NonNull ByteBuffer outOsdDataBuffer) {
        // outOsdDataBuffer must hold framebuffer width*4*height bytes, which
        // calculateMinBufferSize or calculateMinYuvBufferSize give for the active format. The read
        // blocks until the pixels are copied and leaves the pack buffers untouched.
        render(srcTextureId, width, height);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffer.getFrameBufferId());
        GLES30.glReadPixels(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight(), GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, outOsdDataBuffer);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void close() {
        // Releases the shader, pack buffers and framebuffer before the base class closes.
        clearProcessor();
        clearPBO();

        if (mFrameBuffer != null) {
            mFrameBuffer.clear();
            mFrameBuffer = null;
        }
        super.close();
    }

}
