/*
 * Owns one GL program built by GlUtils.loadProgram, makes it current with use() and clears it with
 * the static unuse(), and sets uniforms by location on whichever program is current. A failed load
 * only logs and leaves the id at 0.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.Closeable;

@Keep
public class GLShaderProgram implements Closeable {

    private static final String TAG = "GLShaderProgram";

    private int mShaderProgram;

    public GLShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        mShaderProgram = GlUtils.loadProgram(vertexShaderCode, fragmentShaderCode);
        if (mShaderProgram == 0) {
            Log.e(TAG, "Unable to load shader program");
        }
    }

    public static void unuse() {
        GLES20.glUseProgram(0);
    }

    @Override
    public void close() {
        // Resetting the id to 0 makes a second close a no-op.
        if (mShaderProgram != 0) {
            GLES20.glDeleteProgram(mShaderProgram);
            mShaderProgram = 0;
        }
    }

    public void use() {
        GLES20.glUseProgram(mShaderProgram);
    }

    public int getProgramId() {
        return mShaderProgram;
    }

    public int getAttributeLocation(final String name) {
        final int location = GLES20.glGetAttribLocation(mShaderProgram, name);
        if (location == -1)
            Log.e(TAG, "Unknown attribute name: " + name);
        return location;
    }

    public int getUniformLocation(final String name) {
        // A missing name returns -1 after logging; GL ignores uniform updates at location -1, so
        // the setter then has no effect.
        final int location = GLES20.glGetUniformLocation(mShaderProgram, name);
        if (location == -1)
            Log.e(TAG, "Unknown uniform name: " + name);
        return location;
    }

    public void setUniformTexture(final int location, final int value) {
        GLES20.glUniform1i(location, value);
    }

    public void setUniformMat4(final int location, final float[] value, final int offset) {
        // Reads 16 floats from offset in column-major order, since transpose is false.
        GLES20.glUniformMatrix4fv(location, 1, false, value, offset);
    }

    public void setUniformVec4(final int location, final float[] value, final int offset) {
        // Reads four floats starting at offset, which lets render pick each plane's coefficients
        // out of one packed matrix.
        GLES20.glUniform4fv(location, 1, value, offset);
    }

    public void setUniformVec2(final int location, final float value0, final float value1) {
        GLES20.glUniform2f(location, value0, value1);
    }

    public void setUniformVec2(final int location, final float[] value, final int offset) {
        GLES20.glUniform2fv(location, 1, value, offset);
    }
}
