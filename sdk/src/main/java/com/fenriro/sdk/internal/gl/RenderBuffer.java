package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

/**
 * A framebuffer whose colour attachment is an RGBA texture, so what is drawn into it can be
 * sampled or read back. Needs a current GL context for every call, and clear() frees both objects.
 */
public class RenderBuffer {

    private final int mFrameBufferId;
    private final int mTextureId;
    private int mWidth;
    private int mHeight;

    private RenderBuffer(int frameBufferId, int textureId, int width, int height) {
        mFrameBufferId = frameBufferId;
        mTextureId = textureId;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Makes a width x height texture and a framebuffer drawing into it. The default framebuffer
     * and no texture are bound on return.
     */
    @NonNull
    public static RenderBuffer prepareFrameBuffer(int width, int height) {
        int[] values = new int[1];

        GLES20.glGenTextures(1, values, 0);
        final int textureId = values[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, values, 0);
        final int frameBufferId = values[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);

        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtils.checkGlErrorNoException("RenderBuffer.prepareFrameBuffer");
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=0x" + Integer.toHexString(status));
        }

        return new RenderBuffer(frameBufferId, textureId, width, height);
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Reallocates the texture at the new size; its content is undefined afterwards. The
     * framebuffer keeps the same texture attached, so both ids stay valid.
     */
    public void resize(int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtils.checkGlErrorNoException("RenderBuffer.resize");
        mWidth = width;
        mHeight = height;
    }

    /**
     * Deletes the framebuffer and its texture; the object must not be used afterwards.
     */
    public void clear() {
        GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }
}
