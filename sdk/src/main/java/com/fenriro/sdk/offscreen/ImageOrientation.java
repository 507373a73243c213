package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rotation and mirroring of an input frame. The angle is the clockwise turn in degrees (0, 90,
 * 180 or 270) that makes the frame upright, as a camera's sensor orientation gives it. The effect
 * player draws the frame upright, and mirrored when mirroring is required; the convert matrix and
 * converter mode turn that picture back into the input frame's own layout, so the result has the
 * input's width and height.
 */
@Keep
@Deprecated
public final class ImageOrientation {

    /**
     * Direction, in the player's picture, of one output pixel to the right, by rotation index:
     * the convert matrix applied to the x axis.
     */
    private static final int[] CONVERTER_MODES = {
            YUVConverterMod.CONV_MODE_STEP_X,
            YUVConverterMod.CONV_MODE_STEP_Y,
            YUVConverterMod.CONV_MODE_STEP_NEG_X,
            YUVConverterMod.CONV_MODE_STEP_NEG_Y
    };

    /**
     * The same with the mirroring undone as well: only the horizontal steps reverse.
     */
    private static final int[] CONVERTER_MODES_MIRRORED = {
            YUVConverterMod.CONV_MODE_STEP_NEG_X,
            YUVConverterMod.CONV_MODE_STEP_Y,
            YUVConverterMod.CONV_MODE_STEP_X,
            YUVConverterMod.CONV_MODE_STEP_NEG_Y
    };

    private final int mImageOrientationAngle;
    private final int mAccelerometerDeviceOrientation;
    private final boolean mRequireMirroring;
    private final ImageTransform mTransform;

    private ImageOrientation(int imageOrientationAngle, int accelerometerDeviceOrientation, boolean requireMirroring) {
        mImageOrientationAngle = imageOrientationAngle;
        mAccelerometerDeviceOrientation = accelerometerDeviceOrientation;
        mRequireMirroring = requireMirroring;

        final int rotationIndex = getRotationIndex();
        // The matrix maps an output point p to the player's picture as R * F * p about the
        // centre. Undoing a horizontal mirror made after the rotation is a flip of x for 0 and
        // 180 and a flip of y for 90 and 270, applied before R.
        int flip = ImageTransform.FLIP_NONE;
        if (requireMirroring) {
            flip = (rotationIndex % 2 == 0) ? ImageTransform.FLIP_X : ImageTransform.FLIP_Y;
        }
        final int converterMode = requireMirroring ? CONVERTER_MODES_MIRRORED[rotationIndex] : CONVERTER_MODES[rotationIndex];
        // The player's picture goes to a screen as it is.
        mTransform = new ImageTransform(rotationIndex * 90, flip, converterMode, 0, ImageTransform.FLIP_NONE);
    }

    /**
     * For a camera frame given to processImage.
     *
     * @param imageOrientationAngle clockwise turn in degrees (0, 90, 180 or 270) that makes the
     *                              frame upright.
     * @param accelerometerDeviceOrientation device orientation in degrees, as
     *                                       OrientationHelper.getDeviceOrientationAngle gives it.
     * @param requireMirroring true for a front camera, whose picture is shown mirrored.
     */
    @NonNull
    public static ImageOrientation getForCameraFrame(int imageOrientationAngle, int accelerometerDeviceOrientation, boolean requireMirroring) {
        return new ImageOrientation(imageOrientationAngle, accelerometerDeviceOrientation, requireMirroring);
    }

    /**
     * For a frame given to processFullImageData: its camera orientation in degrees, device
     * orientation 0 and no mirroring.
     */
    @NonNull
    public static ImageOrientation getForBufferFrame(int rotation) {
        return new ImageOrientation(rotation, 0, false);
    }

    public int getImageOrientationAngle() {
        return mImageOrientationAngle;
    }

    public int getAccelerometerDeviceOrientation() {
        return mAccelerometerDeviceOrientation;
    }

    public boolean isRequireMirroring() {
        return mRequireMirroring;
    }

    /**
     * Quarter turns of the angle, 0 to 3, so it fits in two bits: 90 gives 1 and 270 gives 3.
     */
    public int getRotationIndex() {
        return (mImageOrientationAngle / 90) & 3;
    }

    /**
     * Column-major 4x4 from output texture coordinates to the player's picture. Returns the
     * internal array.
     */
    @NonNull
    public float[] getConvertMatrix() {
        return mTransform.getConvertMatrix();
    }

    /**
     * One of YUVConverterMod's CONV_MODE_STEP_* modes.
     */
    public int getConverterMode() {
        return mTransform.getConverterMode();
    }

    /**
     * Names and values for a debug picture, in a new map on each call.
     */
    @NonNull
    public Map<String, String> getParams() {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("angle", String.valueOf(mImageOrientationAngle));
        params.put("accelerometer", String.valueOf(mAccelerometerDeviceOrientation));
        params.put("mirroring", String.valueOf(mRequireMirroring));
        params.put("rotation index", String.valueOf(getRotationIndex()));
        params.put("converter mode", String.valueOf(getConverterMode()));
        return params;
    }
}
