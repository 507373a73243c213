/*
 * Converts an android.media.Image with one luma plane and two chroma planes to RGB by drawing a
 * full-viewport quad in OpenGL ES. The constructor needs a current GL context on the calling
 * thread. It uploads the quad's vertex and UV arrays into buffer objects, builds the shader
 * program, looks up its locations and creates three textures. Each draw re-uploads the planes,
 * binds buffers and samplers, passes the conversion coefficients and draws into the caller's
 * framebuffer and viewport.
 */
package com.fenriro.sdk.internal.gl;

import android.media.Image;
import android.opengl.GLES30;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.YuvConversionMatrices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES30.*;

public class ImageRenderer {

    /**
     * Paired one-to-one with RECTANGLE_VERTEX corners: vertex (-1,-1) samples (0,0), the first
     * uploaded image row, so that row lands at the bottom of the viewport.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Same corners with t flipped, so the first image row maps to the top edge.
     */
    private static final float[] RECTANGLE_TEXTURE_UV_SWAP = new float[] {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Corners ordered bottom-left, bottom-right, top-left, top-right, which GL_TRIANGLE_STRIP
     * turns into two triangles covering clip space.
     */
    private static final float[] RECTANGLE_VERTEX = new float[] {
            -1.0f, -1.0f, 0.0f,
             1.0f, -1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f,
             1.0f,  1.0f, 0.0f,
    };



    /**
     * Three rows of four floats, each read as one vec4: xyz multiply (Y, U, V) and w is added.
     * With Y = U = V = 0.5, red is 0.5 + 1.5748 * 0.5 - 0.7904878 ≈ 0.497, so mid-value chroma
     * gives near-gray.
     */
    private static final float[] MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB = {
            // R
            1.0f,
            0.000000f,
            1.5748f,
            -0.7904878f,

            // G
            1.0f,
            -0.18732427f,
            -0.46812427f,
            0.32900947f,

            // B
            1.0f,
            1.8556f,
            0.000000f,
            -0.93143845f
    };

    private static final String SHADER_VERTEX =
            "uniform mat4 uTextureMatrix;\n"
            + "uniform mat4 uVertexMatrix;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uVertexMatrix * a_position;\n"
            + "  vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);\n"
            + "  v_texCoord = (uTextureMatrix * texCoord).xy;\n"
            + "}\n";

    /**
     * Reads .r of each plane; for a LUMINANCE_ALPHA texture that is the first byte of each
     * two-byte pixel.
     */
    private static final String SHADER_FRAG =
            "precision highp float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D s_baseMapY;\n"
            + "uniform sampler2D s_baseMapCh1;\n"
            + "uniform sampler2D s_baseMapCh2;\n"
            + "uniform vec4 v_cvtR;\n"
            + "uniform vec4 v_cvtG;\n"
            + "uniform vec4 v_cvtB;\n"
            + "void main() {\n"
            + "  float y = texture2D(s_baseMapY, v_texCoord).r;\n"
            + "  float tu = texture2D(s_baseMapCh1, v_texCoord).r;\n"
            + "  float tv = texture2D(s_baseMapCh2, v_texCoord).r;\n"
            + "  vec3 yuv = vec3(y, tu, tv); \n"
            + "  vec3 rgb = vec3 (\n"
            + "    dot(yuv, v_cvtR.xyz) + v_cvtR.w, \n"
            + "    dot(yuv, v_cvtG.xyz) + v_cvtG.w, \n"
            + "    dot(yuv, v_cvtB.xyz) + v_cvtB.w); \n"
            + "  gl_FragColor = vec4(rgb, 1.0);\n"
            + "}\n";

    protected final int mProgramHandle;
    private final int mAttributePosition;
    private final int mAttributeTextureCoord;
    private final int mUniformVertexMatrix;
    private final int mUniformTextureMatrix;

    private final int mUniformSamplerY;
    private final int mUniformSamplerCh1;
    private final int mUniformSamplerCh2;
    private final int[] mTextures = new int[3];
    /**
     * Holds RECTANGLE_VERTEX, RECTANGLE_TEXTURE_UV and RECTANGLE_TEXTURE_UV_SWAP, in that order.
     */
    private final int[] mVBO = new int[3];
    private final float[] mIdentity;
    private final int mUniformCvtR;
    private final int mUniformCvtG;
    private final int mUniformCvtB;

    public ImageRenderer() {
        glGenBuffers(mVBO.length, mVBO, 0);
        loadBufferData(mVBO[0], RECTANGLE_VERTEX);
        loadBufferData(mVBO[1], RECTANGLE_TEXTURE_UV);
        loadBufferData(mVBO[2], RECTANGLE_TEXTURE_UV_SWAP);

        mProgramHandle = GlUtils.loadProgram(SHADER_VERTEX, SHADER_FRAG);
        mAttributePosition = glGetAttribLocation(mProgramHandle, "a_position");
        mAttributeTextureCoord = glGetAttribLocation(mProgramHandle, "a_texCoord");
        mUniformVertexMatrix = glGetUniformLocation(mProgramHandle, "uVertexMatrix");
        mUniformTextureMatrix = glGetUniformLocation(mProgramHandle, "uTextureMatrix");

        mUniformSamplerY = glGetUniformLocation(mProgramHandle, "s_baseMapY");
        mUniformSamplerCh1 = glGetUniformLocation(mProgramHandle, "s_baseMapCh1");
        mUniformSamplerCh2 = glGetUniformLocation(mProgramHandle, "s_baseMapCh2");

        mUniformCvtR = glGetUniformLocation(mProgramHandle, "v_cvtR");
        mUniformCvtG = glGetUniformLocation(mProgramHandle, "v_cvtG");
        mUniformCvtB = glGetUniformLocation(mProgramHandle, "v_cvtB");
        mIdentity = GlUtils.getIdentityMatrix();

        makeTextures(mTextures);

        GlUtils.checkGlError("LOAD");
    }

    /**
     * Uploads as static GL_ARRAY_BUFFER contents sized element count times four bytes; the buffer
     * stays bound afterwards.
     */
    public static void loadBufferData(int buffer, @NonNull float[] data) {
        FloatBuffer floatBuffer = createFloatBuffer(data);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, data.length * Float.BYTES, floatBuffer, GLES30.GL_STATIC_DRAW);
    }

    private static FloatBuffer createFloatBuffer(@NonNull float[] coords) {
        // Android's GL bindings take direct buffers in native byte order; rewind undoes the
        // position advance from put so the upload starts at the first float.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * Float.BYTES);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.rewind();
        return fb;
    }


    /**
     * A zero name means generation failed and raises RuntimeException. Each texture gets linear
     * filtering and edge clamping, and GL_TEXTURE_2D is left unbound.
     */
    public static void makeTextures(@NonNull int[] textures) {
        glGenTextures(textures.length, textures, 0);
        for (int t : textures) {
            if (t == 0) {
                throw new RuntimeException("Error loading texture.");
            }
            glBindTexture(GL_TEXTURE_2D, t);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        }
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * Treats plane 0 as Y and planes 1 and 2 as half-width, half-height chroma, as in 4:2:0
     * images.
     */
    public void draw(@NonNull Image input) {
        Image.Plane plane = input.getPlanes()[0];
        glBindTexture(GL_TEXTURE_2D, mTextures[0]);
        // Row length counts pixels; for one-byte luminance that equals the row stride in bytes, so
        // row padding is skipped.
        glPixelStorei(GL_UNPACK_ROW_LENGTH, plane.getRowStride());
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, input.getWidth(), input.getHeight(), 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, plane.getBuffer().position(0));
        for (int i = 1; i < 3; ++i) {
            plane = input.getPlanes()[i];
            // Interleaved chroma (pixel stride 2) is uploaded as two-byte LUMINANCE_ALPHA pixels,
            // so a row stride of 1920 bytes becomes a row length of 960 pixels.
            int format = (plane.getPixelStride() == 1 ? GL_LUMINANCE : GL_LUMINANCE_ALPHA);
            int width = (plane.getPixelStride() == 1 ? plane.getRowStride() : plane.getRowStride() / plane.getPixelStride());
            glBindTexture(GL_TEXTURE_2D, mTextures[i]);
            glPixelStorei(GL_UNPACK_ROW_LENGTH, width);
            // position(0) makes the upload start at the plane's first byte.
            glTexImage2D(GL_TEXTURE_2D, 0, format, input.getWidth() / 2, input.getHeight() / 2, 0, format, GL_UNSIGNED_BYTE, plane.getBuffer().position(0));
        }

        glUseProgram(mProgramHandle);

        // Three floats per vertex for position and two for UV, matching the array layouts.
        glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVBO[0]);
        glVertexAttribPointer(mAttributePosition, 3, GLES30.GL_FLOAT, false, 3 * Float.BYTES, 0);
        glEnableVertexAttribArray(mAttributePosition);

        glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVBO[1]);
        glVertexAttribPointer(mAttributeTextureCoord, 2, GLES30.GL_FLOAT, false, 2 * Float.BYTES, 0);
        glEnableVertexAttribArray(mAttributeTextureCoord);

        // VertexMatrix and TextureMatrix
        GLES30.glUniformMatrix4fv(mUniformVertexMatrix, 1, false, mIdentity, 0);
        GLES30.glUniformMatrix4fv(mUniformTextureMatrix, 1, false, mIdentity, 0);


        // Plane textures go with units 0, 1 and 2, one per sampler uniform.
        GlUtils.setupSampler(0, mUniformSamplerY, mTextures[0], false);
        GlUtils.setupSampler(1, mUniformSamplerCh1, mTextures[1], false);
        GlUtils.setupSampler(2, mUniformSamplerCh2, mTextures[2], false);


        // Each call reads four floats starting at the given offset, one output channel's row.
        GLES30.glUniform4fv(mUniformCvtR, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, YuvConversionMatrices.OFFSET_TO_R_COEFFS);
        GLES30.glUniform4fv(mUniformCvtG, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, YuvConversionMatrices.OFFSET_TO_G_COEFFS);
        GLES30.glUniform4fv(mUniformCvtB, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, YuvConversionMatrices.OFFSET_TO_B_COEFFS);

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves attributes, array buffer and program unbound for later GL users.
        glDisableVertexAttribArray(mAttributePosition);
        glDisableVertexAttribArray(mAttributeTextureCoord);

        glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);
        glUseProgram(0);
    }


}
