package com.fenriro.sdk.internal.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Small GL helpers shared by the renderers. All of them need a current GL context.
 */
public final class GlUtils {

    private static final String TAG = "GlUtils";

    private GlUtils() {
    }

    /**
     * Compiles both shaders and links them. Returns the program id, or 0 after logging when a
     * shader does not compile or the program does not link.
     */
    public static int loadProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "Could not create program");
        } else {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The linked program keeps what it needs; the shader objects are no longer used.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int shaderType, @NonNull String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            Log.e(TAG, "Could not create shader " + shaderType);
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Throws when GL has an error pending, naming op in the message.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Logs a pending GL error, naming op, and goes on.
     */
    public static void checkGlErrorNoException(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Returns a new column-major 4x4 identity matrix.
     */
    @NonNull
    public static float[] getIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * Binds textureId on texture unit textureUnit and points the sampler uniform at that unit. An
     * external texture is bound as GL_TEXTURE_EXTERNAL_OES, any other as GL_TEXTURE_2D.
     */
    public static void setupSampler(int textureUnit, int samplerLocation, int textureId, boolean isExternalTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(isExternalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerLocation, textureUnit);
    }

    /**
     * Standard alpha blending of the source over what is drawn; blending itself is enabled by the
     * caller.
     */
    public static void setupBlend() {
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Uploads the vertex positions and the texture coordinates into two new array buffers and
     * returns their ids in that order. GL_ARRAY_BUFFER is unbound again on return.
     */
    @NonNull
    public static int[] setupVertexTextureBuffers(@NonNull float[] vertices, @NonNull float[] textureCoords) {
        int[] vbo = new int[2];
        GLES20.glGenBuffers(vbo.length, vbo, 0);
        ImageRenderer.loadBufferData(vbo[0], vertices);
        ImageRenderer.loadBufferData(vbo[1], textureCoords);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return vbo;
    }
}
