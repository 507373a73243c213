/*
 * Holds two 4x4 column-major matrices, built with Android's OpenGL Matrix helpers at construction:
 * one for conversion and one for the screen. Each matrix combines a rotation about the z axis with
 * optional mirroring, applied around the point (0.5, 0.5), the centre of a unit square such as
 * texture coordinates. The getters return the matrices and the converter mode unchanged.
 */
package com.fenriro.sdk.offscreen;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

@Deprecated
public class ImageTransform {
    /**
     * Flip codes; any other value leaves the flip matrix as the identity.
     */
    static final int FLIP_NONE = 0;
    static final int FLIP_Y = 1;
    static final int FLIP_X = 2;
    static final int FLIP_XY = 3;

    private final float[] mMatrixConvert = new float[16];
    private final float[] mMatrixScreen = new float[16];
    private final int mConverterMode;

    ImageTransform(int convertRotation, int convertFlip, int converterMode, int screenRotation, int screenFlip) {
        calculateCameraMatrixFlip(mMatrixConvert, convertRotation, convertFlip);
        calculateCameraMatrixFlip(mMatrixScreen, screenRotation, screenFlip);
        this.mConverterMode = converterMode;
    }

    /**
     * Builds m = T(0.5) * R * F * T(-0.5): a point is shifted so the centre lies at the origin,
     * mirrored, rotated by rotateAngle degrees, and then shifted back. For example, at 90 degrees
     * with no flip, (1, 0.5) maps to (0.5, 1).
     */
    private static void calculateCameraMatrixFlip(float[] m, int rotateAngle, int flip) {
        float[] tmp0 = new float[16];
        float[] tmp1 = new float[16];
        float[] tmp2 = new float[16];
        float[] tmp3 = new float[16];
        float[] tmp4 = new float[16];
        float[] fliptmp = new float[16];

        Matrix.setIdentityM(fliptmp, 0);
        if (flip == FLIP_X) { // flip.x
            Matrix.scaleM(fliptmp, 0, -1.0f, 1.0f, 1.0f);
        } else if (flip == FLIP_Y) { // flip . y
            Matrix.scaleM(fliptmp, 0, 1.0f, -1.0f, 1.0f);
        } else if (flip == FLIP_XY) { // flip.xy
            Matrix.scaleM(fliptmp, 0, -1.0f, -1.0f, 1.0f);
        }
        Matrix.setIdentityM(tmp1, 0);
        Matrix.setIdentityM(tmp2, 0);
        Matrix.setIdentityM(tmp0, 0);
        Matrix.translateM(tmp1, 0, 0.5f, 0.5f, 0);
        Matrix.translateM(tmp2, 0, -0.5f, -0.5f, 0);
        Matrix.setRotateM(tmp0, 0, rotateAngle, 0, 0, 1.0f);
        Matrix.multiplyMM(tmp3, 0, tmp1, 0, tmp0, 0);
        Matrix.multiplyMM(tmp4, 0, tmp3, 0, fliptmp, 0);
        // Every product goes into a separate array because multiplyMM's result must not share
        // storage with its inputs.
        Matrix.multiplyMM(m, 0, tmp4, 0, tmp2, 0);
    }

    @NonNull
    public float[] getScreenMatrix() {
        // Returns the internal array, so changes made by the caller affect later reads.
        return mMatrixScreen;
    }

    @NonNull
    public float[] getConvertMatrix() {
        return mMatrixConvert;
    }

    public int getConverterMode() {
        return mConverterMode;
    }
}
