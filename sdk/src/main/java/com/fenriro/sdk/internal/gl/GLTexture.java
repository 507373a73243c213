/*
 * Wraps one GL 2D texture whose channel count, 1 to 4, selects luminance, RG, RGB or RGBA as both
 * the internal and the upload format. After associateWithUniformAndTextureUnit, bind attaches the
 * texture to its unit and points the sampler uniform there, and setTextureData uploads through the
 * same unit. Until that association, both fields are 0.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.Keep;

import java.io.Closeable;
import java.nio.ByteBuffer;

@Keep
public class GLTexture implements Closeable {

    private final static int[] TEXTURE_FORMATS = new int[] {
            GLES30.GL_LUMINANCE, GLES30.GL_RG, GLES30.GL_RGB, GLES30.GL_RGBA };

    private final int[] mTexture;
    private final int mGlFormat;
    private int mUniformLocation;
    private int mTextureUnitNumber;

    public GLTexture(final int channels) {
        // The assert runs only when assertions are enabled; otherwise a count outside 1..4 fails
        // on the array index.
        assert  channels >= 1 && channels <= 4;
        mGlFormat = TEXTURE_FORMATS[channels - 1];

        mTexture = new int[1];
        GLES30.glGenTextures(mTexture.length, mTexture, 0);
        // Filtering and wrap parameters are set only when a texture name was generated.
        if (mTexture[0] != 0) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        }

        GlUtils.checkGlErrorNoException("GLTexture");
        // Leaves unit 0 active and no texture bound, so later binds start from a known state.
        unbind();
    }

    public static void unbind() {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
    }

    public void associateWithUniformAndTextureUnit(final int uniformLocation, final int textureUnitNumber) {
        assert  textureUnitNumber >= 0 && textureUnitNumber <= 9;
        mUniformLocation = uniformLocation;
        mTextureUnitNumber = textureUnitNumber;
    }

    public void bind() {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + mTextureUnitNumber);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
        // glUniform1i applies to the current program, so the program that owns this uniform must
        // be in use first.
        GLES20.glUniform1i(mUniformLocation, mTextureUnitNumber);
    }

    public void setTextureData(final ByteBuffer data, final int width, final int height, final int rowLength) {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + mTextureUnitNumber);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
        // rowLength, in pixels, lets padded source rows be skipped. It is reset to 0 afterwards so
        // later uploads assume tightly packed rows.
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, rowLength);
        GLES20.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, mGlFormat, width, height, 0, mGlFormat, GLES30.GL_UNSIGNED_BYTE, data);
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, 0);
    }

    public int getTextureId() {
        return mTexture[0];
    }

    @Override
    public void close() {
        GLES30.glDeleteTextures(mTexture.length, mTexture, 0);
    }
}
