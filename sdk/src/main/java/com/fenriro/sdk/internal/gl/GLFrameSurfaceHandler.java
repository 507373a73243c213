/*
 * Builds one vertex array object holding eight full-screen quads, one per rotation for the front
 * and mirrored sides, and draws whichever quad the current orientation selects. The constructor
 * uploads the geometry and then calls setOrientation for the upright, unmirrored default.
 * setOrientation only stores a first-vertex offset in mDrawingSurfaceGeometryOffset, and
 * drawSurface reads that offset to draw four vertices as a triangle strip. Every method issues GL
 * calls, so a GL ES 3.0 context must be current on the calling thread, and close deletes the names
 * the constructor generated.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;

import com.fenriro.sdk.player.Orientation;

import java.io.Closeable;
import java.nio.FloatBuffer;

/**
 * Helper class to render textures on surfaces.
 */
@Keep
public class GLFrameSurfaceHandler implements Closeable, IOrientable {
    /**
     * Its attribute locations 0 and 1 match the position and texture-coordinate pointers set in
     * the constructor, and it passes the texture coordinate unchanged to the fragment stage.
     */
    public final static String SIMPLE_VERTEX_SHADER_PROGRAM =
            "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "layout (location = 0) in vec3 aPosition;\n" +
                    "layout (location = 1) in vec2 aTextureCoord;\n" +
                    "out vec2 vTexCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = vec4(aPosition, 1.0);\n" +
                    "  vTexCoord = aTextureCoord;\n" +
                    "}\n";

    /**
     * Vertices per quad, which is also the count passed to glDrawArrays.
     */
    private final static int VERT_LEN = 4;
    private final static int FLOAT_SIZE = 4;
    // 3 position floats + 2 texture coordinate floats per vertex
    private final static int VERT_STRIDE = 5 * FLOAT_SIZE;
    /*
        Vertex coords + Texture coords for each surface orientation,
        drawn as triangle strips of 4 vertices.
        For 4 rotations (0, 90, 180, 270 degrees) and 2 sides (front, back)
     */
    private final static float[] VERTEX_ARRAY = {
        -1f, -1f, 0f,  0f, 1f,
         1f, -1f, 0f,  1f, 1f,
        -1f,  1f, 0f,  0f, 0f,
         1f,  1f, 0f,  1f, 0f,

        -1f, -1f, 0f,  0f, 0f,
         1f, -1f, 0f,  0f, 1f,
        -1f,  1f, 0f,  1f, 0f,
         1f,  1f, 0f,  1f, 1f,

        -1f, -1f, 0f,  1f, 0f,
         1f, -1f, 0f,  0f, 0f,
        -1f,  1f, 0f,  1f, 1f,
         1f,  1f, 0f,  0f, 1f,

        -1f, -1f, 0f,  1f, 1f,
         1f, -1f, 0f,  1f, 0f,
        -1f,  1f, 0f,  0f, 1f,
         1f,  1f, 0f,  0f, 0f,

        /*
             Same as above, but for back side
         */

         1f, -1f, 0f,  0f, 1f,
        -1f, -1f, 0f,  1f, 1f,
         1f,  1f, 0f,  0f, 0f,
        -1f,  1f, 0f,  1f, 0f,

         1f, -1f, 0f,  0f, 0f,
        -1f, -1f, 0f,  0f, 1f,
         1f,  1f, 0f,  1f, 0f,
        -1f,  1f, 0f,  1f, 1f,

         1f, -1f, 0f,  1f, 0f,
        -1f, -1f, 0f,  0f, 0f,
         1f,  1f, 0f,  1f, 1f,
        -1f,  1f, 0f,  0f, 1f,

         1f, -1f, 0f,  1f, 1f,
        -1f, -1f, 0f,  1f, 0f,
         1f,  1f, 0f,  0f, 1f,
        -1f,  1f, 0f,  0f, 0f,
    };

    /**
     * Single-element arrays, because the GL bindings write the generated names into an int array.
     */
    private final int[] mVAO = new int[1];
    private final int[] mVBO = new int[1];

    /**
     * The first-vertex index of the quad to draw; for orientations of 0 to 270 degrees it runs
     * from 0 to 28 in steps of 4.
     */
    private int mDrawingSurfaceGeometryOffset;

    public GLFrameSurfaceHandler() {
        GLES30.glGenVertexArrays(mVAO.length, mVAO, 0);
        GLES30.glBindVertexArray(mVAO[0]);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVAO[0]);

        GLES20.glGenBuffers(mVBO.length, mVBO, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[0]);
        // The size is in bytes: 160 floats times 4 gives 640.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, FLOAT_SIZE * VERTEX_ARRAY.length, FloatBuffer.wrap(VERTEX_ARRAY), GLES20.GL_STATIC_DRAW);

        // Position reads 3 floats at byte 0 of each 20-byte vertex, and texture coordinates read 2
        // floats starting at byte 12.
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, VERT_STRIDE, 0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, VERT_STRIDE, 3 * FLOAT_SIZE);

        // These are enabled while the vertex array is bound, so it records them and drawSurface
        // need not enable them again.
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(1);

        // Unbinding here keeps later buffer or attribute calls elsewhere from changing the state
        // this vertex array recorded.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, GLES20.GL_NONE);

        GLES30.glBindVertexArray(GLES20.GL_NONE);

        // set default orientation
        setOrientation(Orientation.UP, false);
    }

    @Override
    @CallSuper
    public void setOrientation(Orientation orientation, boolean isMirrored) {
        int mode = orientation.degrees() / 90; // [0..3]
        int side = isMirrored ? 1 : 0;
        // The offset counts vertices, not floats, because glDrawArrays takes a first-vertex index.
        // Each orientation block is 4 vertices and each side is 4 blocks; for example, 180 degrees
        // mirrored gives 2 * 4 + 1 * 16 = 24, the third back-side block.
        mDrawingSurfaceGeometryOffset = mode * VERT_LEN + side * VERT_LEN * 4;
    }

    @CallSuper
    public void drawSurface() {
        // Binding the vertex array restores the buffer and attribute layout recorded in the
        // constructor.
        GLES30.glBindVertexArray(mVAO[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, mDrawingSurfaceGeometryOffset, VERT_LEN);
        GLES30.glBindVertexArray(GLES20.GL_NONE);
    }

    @Override
    @CallSuper
    public void close() {
        // This deletes the names generated in the constructor, so the context that created them
        // must be current.
        GLES20.glDeleteBuffers(1, mVBO, 0);
        GLES30.glDeleteVertexArrays(1, mVAO, 0);
    }
}
