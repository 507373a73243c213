package com.fenriro.sdk.internal.gl;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.fenriro.sdk.entity.WatermarkInfo;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * Draws a watermark image on a rectangle that is scaled, rotated and moved in the space of the
 * matrix given to {@link #draw(float[])}, pixels with the origin at the bottom-left corner as
 * WatermarkRenderer sets it. Construction, draw and close need the same current GL context.
 */
public class GLScalableRectTexture implements Scalable, Closeable {

    /**
     * A unit square around the origin, so the scale is the size and the position the centre.
     * Corner order as in GLFullRectTexture.
     */
    private static final float[] RECTANGLE_VERTEX = new float[] {
            -0.5f, -0.5f, 0.0f,
             0.5f, -0.5f, 0.0f,
            -0.5f,  0.5f, 0.0f,
             0.5f,  0.5f, 0.0f,
    };

    /**
     * The bitmap is uploaded top row first, so the top of the square takes v = 0.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[] {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final String SHADER_VERTEX =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * a_position;\n"
            + "  v_texCoord = a_texCoord;\n"
            + "}\n";

    /**
     * Bitmap pixels are premultiplied by alpha; they are divided back because the caller blends
     * with GL_SRC_ALPHA.
     */
    private static final String SHADER_FRAG =
            "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D s_texture;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(s_texture, v_texCoord);\n"
            + "  gl_FragColor = color.a > 0.0 ? vec4(color.rgb / color.a, color.a) : color;\n"
            + "}\n";

    private final RectF mPosition;
    private final GLShaderProgram mShader;
    private final GLTexture mTexture;
    private final int mAttributePosition;
    private final int mAttributeTextureCoord;
    private final int mUniformMatrix;
    private final int[] mVBO;
    private final float[] mModelMatrix = new float[16];
    private final float[] mMvpMatrix = new float[16];

    private int mScreenWidth;
    private int mScreenHeight;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mPosX;
    private float mPosY;
    private float mOffsetX;
    private float mOffsetY;
    private float mRotation;

    public GLScalableRectTexture(@NonNull WatermarkInfo info) {
        mPosition = info.getPosition();
        mShader = new GLShaderProgram(SHADER_VERTEX, SHADER_FRAG);
        mAttributePosition = mShader.getAttributeLocation("a_position");
        mAttributeTextureCoord = mShader.getAttributeLocation("a_texCoord");
        mUniformMatrix = mShader.getUniformLocation("uMVPMatrix");

        final Bitmap image = info.getWatermark();
        final ByteBuffer pixels = ByteBuffer.allocateDirect(image.getByteCount());
        image.copyPixelsToBuffer(pixels);
        pixels.rewind();
        mTexture = new GLTexture(4);
        mTexture.associateWithUniformAndTextureUnit(mShader.getUniformLocation("s_texture"), 0);
        mTexture.setTextureData(pixels, image.getWidth(), image.getHeight(), 0);
        GLTexture.unbind();

        mVBO = GlUtils.setupVertexTextureBuffers(RECTANGLE_VERTEX, RECTANGLE_TEXTURE_UV);

        GlUtils.checkGlErrorNoException("GLScalableRectTexture");
    }

    /**
     * Size of the video the watermark is placed on, in pixels.
     */
    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Width of the watermark on the screen set by setScreenSize, in pixels.
     */
    public float getWidth() {
        return mPosition.width() * mScreenWidth;
    }

    /**
     * Height of the watermark on the screen set by setScreenSize, in pixels.
     */
    public float getHeight() {
        return mPosition.height() * mScreenHeight;
    }

    /**
     * Centres the watermark where its info places it on a screen of this size.
     */
    public void updatePosition(int width, int height) {
        setPosition(mPosition.centerX() * width, (1.0f - mPosition.centerY()) * height);
    }

    @Override
    public void setScale(float x, float y) {
        mScaleX = x;
        mScaleY = y;
    }

    @Override
    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    @Override
    public void setRotation(float radAngle) {
        mRotation = radAngle;
    }

    /**
     * @param matrix column-major 4x4 projection of the screen, applied after the watermark's own
     *               scale, rotation and move.
     */
    public void draw(@NonNull float[] matrix) {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, mPosX + mOffsetX, mPosY + mOffsetY, 0.0f);
        Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(mRotation), 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(mModelMatrix, 0, mScaleX, mScaleY, 1.0f);
        Matrix.multiplyMM(mMvpMatrix, 0, matrix, 0, mModelMatrix, 0);

        mShader.use();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[0]);
        GLES20.glVertexAttribPointer(mAttributePosition, 3, GLES20.GL_FLOAT, false, 3 * Float.BYTES, 0);
        GLES20.glEnableVertexAttribArray(mAttributePosition);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[1]);
        GLES20.glVertexAttribPointer(mAttributeTextureCoord, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, 0);
        GLES20.glEnableVertexAttribArray(mAttributeTextureCoord);

        mShader.setUniformMat4(mUniformMatrix, mMvpMatrix, 0);
        mTexture.bind();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, RECTANGLE_VERTEX.length / 3);

        GLES20.glDisableVertexAttribArray(mAttributePosition);
        GLES20.glDisableVertexAttribArray(mAttributeTextureCoord);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLTexture.unbind();
        GLShaderProgram.unuse();

        GlUtils.checkGlErrorNoException("GLScalableRectTexture.draw");
    }

    @Override
    public void close() {
        mShader.close();
        mTexture.close();
        GLES20.glDeleteBuffers(mVBO.length, mVBO, 0);
    }
}
