/*
 * Draws a texture stretched over the whole viewport as a four-vertex triangle strip, sampling a
 * GL_TEXTURE_2D or external OES texture through a fragment shader chosen once at construction. The
 * constructor compiles the program, looks up its attribute and uniform locations and uploads the
 * quad's positions and UVs into two buffers. Each draw binds those buffers, sets the texture
 * matrix and the sampler on unit 0, then draws. Afterwards it disables the attributes and unbinds
 * the array buffer and the program. close deletes the program and both buffers.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import java.io.Closeable;

/**
 * Draws a texture over the whole viewport, its texture coordinates transformed by a 4x4 matrix.
 * Construction, draw and close need the same current GL context.
 */
public class GLFullRectTexture implements Closeable {

    /**
     * Corner order bottom-left, bottom-right, top-left, top-right for GL_TRIANGLE_STRIP, as in
     * ImageRenderer; the UV array matches it index for index.
     */
    private static final float[] RECTANGLE_VERTEX = new float[] {
            -1.0f, -1.0f, 0.0f,
             1.0f, -1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f,
             1.0f,  1.0f, 0.0f,
    };

    /**
     * With an identity matrix, UV (0,0) lands on the bottom-left corner and (1,1) on the
     * top-right, so texture space maps straight onto the viewport.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The UV is widened to vec4(u, v, 0, 1), so the matrix's fourth column acts as a translation:
     * scaling v by -1 and translating it by 1 maps v=0 to 1 and v=1 to 0, a vertical flip.
     */
    private static final String SHADER_VERTEX =
            "uniform mat4 uTextureMatrix;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);\n"
            + "  v_texCoord = (uTextureMatrix * texCoord).xy;\n"
            + "}\n";

    private static final String SHADER_FRAG =
            "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D s_texture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(s_texture, v_texCoord);\n"
            + "}\n";

    /**
     * samplerExternalOES only compiles after the extension directive, which is the one difference
     * from SHADER_FRAG.
     */
    private static final String SHADER_FRAG_EXTERNAL =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform samplerExternalOES s_texture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(s_texture, v_texCoord);\n"
            + "}\n";

    private final boolean mIsExternalTexture;
    private final GLShaderProgram mShader;
    private final int mAttributePosition;
    private final int mAttributeTextureCoord;
    private final int mUniformTextureMatrix;
    private final int mUniformSampler;
    /**
     * Index 0 holds the positions and index 1 the UVs, in the order setupVertexTextureBuffers
     * returns them.
     */
    private final int[] mVBO;
    /**
     * Built once so draw(int) needs no matrix per frame.
     */
    private final float[] mIdentity;

    /**
     * @param isExternalTexture true to draw GL_TEXTURE_EXTERNAL_OES textures (camera, video
     *                          decoder), false for GL_TEXTURE_2D ones.
     */
    public GLFullRectTexture(boolean isExternalTexture) {
        mIsExternalTexture = isExternalTexture;
        mShader = new GLShaderProgram(SHADER_VERTEX, isExternalTexture ? SHADER_FRAG_EXTERNAL : SHADER_FRAG);
        mAttributePosition = mShader.getAttributeLocation("a_position");
        mAttributeTextureCoord = mShader.getAttributeLocation("a_texCoord");
        mUniformTextureMatrix = mShader.getUniformLocation("uTextureMatrix");
        mUniformSampler = mShader.getUniformLocation("s_texture");
        mVBO = GlUtils.setupVertexTextureBuffers(RECTANGLE_VERTEX, RECTANGLE_TEXTURE_UV);
        mIdentity = GlUtils.getIdentityMatrix();

        // Only logs, so construction finishes even when a GL call failed.
        GlUtils.checkGlErrorNoException("GLFullRectTexture");
    }

    public void draw(int textureId) {
        draw(textureId, mIdentity);
    }

    /**
     * @param matrix column-major 4x4 applied to the texture coordinates, for example to flip or
     *               rotate the image.
     */
    public void draw(int textureId, @NonNull float[] matrix) {
        mShader.use();

        // glVertexAttribPointer records whichever buffer is bound to GL_ARRAY_BUFFER at the time,
        // so each bind must come before its pointer call.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[0]);
        GLES20.glVertexAttribPointer(mAttributePosition, 3, GLES20.GL_FLOAT, false, 3 * Float.BYTES, 0);
        GLES20.glEnableVertexAttribArray(mAttributePosition);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[1]);
        GLES20.glVertexAttribPointer(mAttributeTextureCoord, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, 0);
        GLES20.glEnableVertexAttribArray(mAttributeTextureCoord);

        mShader.setUniformMat4(mUniformTextureMatrix, matrix, 0);
        // Setting the sampler uniform needs this program in use, which mShader.use() arranged
        // above.
        GlUtils.setupSampler(0, mUniformSampler, textureId, mIsExternalTexture);

        // 12 floats divided by 3 components gives 4 vertices, two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, RECTANGLE_VERTEX.length / 3);

        // Leaves no attribute array enabled for the next program drawing in this context.
        GLES20.glDisableVertexAttribArray(mAttributePosition);
        GLES20.glDisableVertexAttribArray(mAttributeTextureCoord);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLShaderProgram.unuse();

        GlUtils.checkGlErrorNoException("GLFullRectTexture.draw");
    }

    @Override
    public void close() {
        mShader.close();
        // After close the buffers and program are gone, so draw must not be called again.
        GLES20.glDeleteBuffers(mVBO.length, mVBO, 0);
    }
}
