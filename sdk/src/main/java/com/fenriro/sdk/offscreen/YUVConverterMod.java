/*
 * Converts an RGB GL texture into planar I420 bytes on the GPU. A fragment shader turns each group
 * of four neighbouring samples into one RGBA pixel of an offscreen frame buffer, and glReadPixels
 * copies that frame buffer into the caller's ByteBuffer. The constructor sizes the frame buffer,
 * builds the full-screen quad and the shader program, and looks up their locations. convert then
 * draws the quad three times: into a Y region and two chroma regions stacked upward, each with its
 * own coefficient row and sample step. It needs a current GL context, and clear releases what the
 * constructor created.
 */
package com.fenriro.sdk.offscreen;

import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.gl.GlUtils;
import com.fenriro.sdk.internal.gl.RenderBuffer;

import java.nio.ByteBuffer;

/**
 * Each instance is fixed to the width and height given to its constructor.
 */
@Deprecated
public class YUVConverterMod
{

    /**
     * Two triangles drawn as a strip cover clip space from -1 to 1, so every draw fills whichever
     * viewport is set.
     */
    private static final float RECTANGLE_VERTICES[] = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    /**
     * Paired with the vertices in order, these coordinates span the whole input texture before
     * uTexMatrix is applied.
     */
    private static final float RECTANGLE_UV_COORDS[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    // Matrices to convert from RGB to YUV (BT601 Standard)
    private static final float MAT_CVT_TO_BT601_VIDEO_RANGE[] = {
            0.256788f,  0.504129f, 0.0979059f, 0.0627451f,
            -0.148223f,-0.290993f,  0.439216f, 0.501961f,
            0.439216f, -0.367788f,-0.0714274f, 0.501961f,
    };

    /**
     * Each matrix is three rows of four floats: weights for R, G and B, then an added offset,
     * giving Y, U and V in turn; the video-range rows add 16/255 to Y.
     */
    private static final float MAT_CVT_TO_BT601_FULL_RANGE[] = {
            0.299f, 0.587f, 0.114f,    0.0f,
            -0.16873589f,-0.3312641f,  0.5f, 0.5f,
            0.5f, -0.41868758f,-0.08131241f, 0.5f,
    };

    // Matrices to convert from RGB to YUV (BT709 Standard)
    private static final float MAT_CVT_TO_BT709_VIDEO_RANGE[] = {
            0.18258588f, 0.6142306f, 0.06200706f, 0.0627451f,
            -0.10064373f,-0.33857197f, 0.4392157f, 0.5019608f,
            0.4392157f, -0.39894217f,-0.040273525f, 0.5019608f,
    };

    private static final float MAT_CVT_TO_BT709_FULL_RANGE[] = {
            0.2126f, 0.7152f, 0.0722f,    0.0f,
            -0.11457211f,-0.3854279f, 0.5f, 0.5019608f,
            0.5f,  -0.4541529f,-0.04584709f, 0.5019608f,
    };

    /**
     * These choose the direction in texture space of the step between the four samples packed into
     * one pixel; any other value leaves a zero step, so all four samples read the same texel.
     */
    public static final int CONV_MODE_STEP_X = 0;
    public static final int CONV_MODE_STEP_NEG_X = 1;
    public static final int CONV_MODE_STEP_Y = 2;
    public static final int CONV_MODE_STEP_NEG_Y = 3;

    private static final String SHADER_VEC_PROG = "" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);\n" +
            "  tc = (uTexMatrix * texCoord).xy;\n" +
            "}\n";

    /**
     * Each fragment writes four converted samples at -1.5, -0.5, +0.5 and +1.5 steps from its
     * centre. One output pixel covers four input pixels along the step, so those offsets land on
     * the four input pixel centres.
     */
    private static final String SHADER_FRAG_PROG = "" +
            "precision highp float;\n" +
            "uniform vec2 xUnit;\n" +
            "varying vec2 tc;\n" +
            "uniform vec4 coeffs;\n" +
            "uniform sampler2D s_baseMap;\n" +
            "void main()  {\n" +
            "  gl_FragColor.r = coeffs.a + dot(coeffs.rgb, texture2D(s_baseMap, tc - 1.5 * xUnit).rgb);\n" +
            "  gl_FragColor.g = coeffs.a + dot(coeffs.rgb, texture2D(s_baseMap, tc - 0.5 * xUnit).rgb);\n" +
            "  gl_FragColor.b = coeffs.a + dot(coeffs.rgb, texture2D(s_baseMap, tc + 0.5 * xUnit).rgb);\n" +
            "  gl_FragColor.a = coeffs.a + dot(coeffs.rgb, texture2D(s_baseMap, tc + 1.5 * xUnit).rgb);\n" +
            "}\n";


    /**
     * These are float offsets of the Y, U and V rows inside a conversion matrix, passed to
     * glUniform4fv to upload one row.
     */
    private static final int offsetToYPlaneCoeffs = 0;
    private static final int offsetToUPlaneCoeffs = 4;
    private static final int offsetToVPlaneCoeffs = 8;


    private final RenderBuffer mFrameBufferYUV;
    private final int mVertexCount;
    private final Size mOutputFrameSize, mFrameSizeYUV, mPlaneSizeY, mPlaneSizeUV;
    private final int mProgramHandle;
    private final int mAttributePosition, mAttributeTextureCoord;
    private final int mUniformSampler, mUniformTextureMatrix;
    private final int mXUnitLocation;
    private final int mCoeffsLocation;
    private final int[] mVBO;

    public YUVConverterMod(final int width, final int height) {
        // Each RGBA output pixel packs 4 luma/chroma samples
        int cw = ((width + 0x7) & ~0x7) / 4;
        // The width is rounded up to a multiple of 8 before dividing, so 1282 becomes 1288 and
        // then 322. Height doubles to hold Y (height rows) plus U and V (height/2 rows each)
        // stacked above it, so 1280x720 gives a 320x1440 buffer.
        mFrameSizeYUV = new Size(cw, height + height);

        // Y uses one pixel per four luma samples, and each chroma plane is half width and half
        // height. These sizes truncate while the frame buffer width rounds up.
        mPlaneSizeY = new Size(width/4,height);
        mPlaneSizeUV = new Size(width/8,height/2);


        mFrameBufferYUV = RenderBuffer.prepareFrameBuffer(mFrameSizeYUV.getWidth(), mFrameSizeYUV.getHeight());


        mOutputFrameSize = new Size(width, height);
        mVBO = GlUtils.setupVertexTextureBuffers(RECTANGLE_VERTICES, RECTANGLE_UV_COORDS);
        mProgramHandle = GlUtils.loadProgram(SHADER_VEC_PROG, SHADER_FRAG_PROG);
        mAttributePosition = GLES20.glGetAttribLocation(mProgramHandle, "a_position");
        mAttributeTextureCoord = GLES20.glGetAttribLocation(mProgramHandle, "a_texCoord");
        mUniformTextureMatrix = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        mUniformSampler = GLES20.glGetUniformLocation(mProgramHandle, "s_baseMap");
        mXUnitLocation = GLES20.glGetUniformLocation(mProgramHandle, "xUnit");
        mCoeffsLocation = GLES20.glGetUniformLocation(mProgramHandle, "coeffs");
        // 12 floats divided by 3 components gives the 4 strip vertices.
        mVertexCount = RECTANGLE_VERTICES.length / 3;

        int error;
        // GL errors are only logged here, and the object is still built.
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            Log.w("YUVConverter.create", "OpenGL error code: " + error);


    }


    /**
     * Picks the coefficient matrix for the format's standard and range; any other format returns
     * null.
     */
    private float[] getConvertionMatrix(@NonNull OEPImageFormat format) {
        assert format.isI420(): "YUVConverterMod only supports i420 formats";
        switch (format) {
            case I420_BT709_VIDEO:
                return MAT_CVT_TO_BT709_VIDEO_RANGE;
            case I420_BT709_FULL:
                return MAT_CVT_TO_BT709_FULL_RANGE;
            case I420_BT601_FULL:
                return MAT_CVT_TO_BT601_FULL_RANGE;
            case I420_BT601_VIDEO:
                return MAT_CVT_TO_BT601_VIDEO_RANGE;
            default:
                return null;
        }
    }


    /**
     * The matrix argument is a column-major 4x4 texture matrix applied to the quad's coordinates.
     * The output buffer needs room for the whole frame buffer, width*4*height bytes of
     * mFrameSizeYUV, which is 1,843,200 for 1280x720 input.
     */
    public void convert(final int inputTextureID, @NonNull final ByteBuffer output, @NonNull final float[] matrix, final int convMode, @NonNull final OEPImageFormat format) {
        float[] matCvtYuv = getConvertionMatrix(format);
        assert matCvtYuv != null;

        GLES20.glUseProgram(mProgramHandle);
        // Blending stays off because the alpha channel carries the fourth sample and must be
        // written as computed.
        GLES20.glDisable(GLES20.GL_BLEND);
        {
            // Position
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[0]);
            // A stride of 12 bytes is three floats per vertex.
            GLES20.glVertexAttribPointer(mAttributePosition, 3, GLES20.GL_FLOAT, false, 12, 0);
            GLES20.glEnableVertexAttribArray(mAttributePosition);

            // Texture coordinates
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[1]);
            // A stride of 8 bytes is two floats per vertex.
            GLES20.glVertexAttribPointer(mAttributeTextureCoord, 2, GLES20.GL_FLOAT, false, 8, 0);
            GLES20.glEnableVertexAttribArray(mAttributeTextureCoord);

            // Texture matrix
            GLES20.glUniformMatrix4fv(mUniformTextureMatrix, 1, false, matrix, 0);

            // Input texture
            GlUtils.setupSampler(0, mUniformSampler, inputTextureID, false);
        }
        // Draws go to the offscreen frame buffer until it is unbound after readback.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferYUV.getFrameBufferId());
        float dx = 0, dy = 0;
        // In every mode the step is one output column, 1/width, even along Y, because the four
        // packed samples are neighbours along one output row; width 1280 gives 1/1280.
        if (convMode == CONV_MODE_STEP_X)
            dx = 1.0f / mOutputFrameSize.getWidth();
        else if (convMode == CONV_MODE_STEP_NEG_X)
            dx = -1.0f / mOutputFrameSize.getWidth();
        else if (convMode == CONV_MODE_STEP_Y)
            dy = 1.0f / mOutputFrameSize.getWidth();
        else if (convMode == CONV_MODE_STEP_NEG_Y)
            dy = -1.0f / mOutputFrameSize.getWidth();

        GLES20.glUniform4fv(mCoeffsLocation, 1, matCvtYuv, offsetToYPlaneCoeffs);
        GLES20.glUniform2f(mXUnitLocation, dx, dy);
        // The Y draw fills the bottom region, width/4 by height.
        GLES20.glViewport(0, 0, mPlaneSizeY.getWidth(), mPlaneSizeY.getHeight());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);

        // Chroma planes are subsampled by 2
        dx *= 2;
        dy *= 2;
        // Uniforms keep their values until changed, so the coefficient row and step are uploaded
        // again before each draw.
        GLES20.glUniform4fv(mCoeffsLocation, 1, matCvtYuv, offsetToUPlaneCoeffs);
        GLES20.glUniform2f(mXUnitLocation, dx, dy);
        // The U region sits directly above Y. Its half-height viewport squeezes the whole texture
        // into height/2 rows, so vertically the texture is sampled once per two input rows.
        GLES20.glViewport(0, mPlaneSizeY.getHeight(), mPlaneSizeUV.getWidth(), mPlaneSizeUV.getHeight());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);

        GLES20.glUniform4fv(mCoeffsLocation, 1, matCvtYuv, offsetToVPlaneCoeffs);
        GLES20.glUniform2f(mXUnitLocation, dx, dy);
        // The V region starts above U, at height + height/2.
        GLES20.glViewport(0,  mPlaneSizeY.getHeight()+mPlaneSizeUV.getHeight(), mPlaneSizeUV.getWidth(), mPlaneSizeUV.getHeight());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);


        // Reads the full frame buffer as RGBA bytes in GL's bottom-up row order, including the
        // part of each chroma row beyond width/8 pixels that no draw writes.
        GLES20.glReadPixels(0, 0, mFrameSizeYUV.getWidth(), mFrameSizeYUV.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, output);

        // Restores the default frame buffer, attribute arrays, array buffer and program, so later
        // GL code starts from a neutral state.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisableVertexAttribArray(mAttributeTextureCoord);
        GLES20.glDisableVertexAttribArray(mAttributePosition);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            Log.w("YUVConverter.convert", "OpenGL error code: " + error);
    }

    /**
     * Returns the input width given to the constructor, not the packed frame buffer width.
     */
    public int getWidth() {
        return mOutputFrameSize.getWidth();
    }

    public int getHeight()
    {
        return mOutputFrameSize.getHeight();
    }

    /**
     * Frees the frame buffer, the program and both vertex buffers, after which convert can't run;
     * the GL context that created them must be current.
     */
    public void clear() {
        mFrameBufferYUV.clear();
        GLES20.glDeleteProgram(mProgramHandle);
        GLES20.glDeleteBuffers(mVBO.length, mVBO, 0);
    }

}
