package com.fenriro.sdk.internal;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

/**
 * Constant 3x4 matrices converting between RGB and YUV for BT.601 and BT.709, in full and video
 * range. The fourth column holds the constant term divided by 255, so components are normalized to
 * [0..1]. For example, the BT.601 video-range R constant is -222.9215655552 / 255 = -0.8742022,
 * and the Y offset of 16 is 16 / 255 = 0.0627451.
 */
public final class YuvConversionMatrices {
    /**
     * Holds only constants and is never instantiated.
     */
    private YuvConversionMatrices() {}

    /**
     * Each matrix is three rows of four floats in row-major order, and an offset is the index of a
     * row's first element. Columns 0..2 multiply the three input components and column 3 is added.
     */
    public static final int OFFSET_TO_Y_COEFFS = 0;
    public static final int OFFSET_TO_U_COEFFS = 4;
    public static final int OFFSET_TO_V_COEFFS = 8;

    /**
     * The same row layout is used in both directions. Row 0 yields Y when converting from RGB and
     * R when converting to RGB.
     */
    public static final int OFFSET_TO_R_COEFFS = OFFSET_TO_Y_COEFFS;
    public static final int OFFSET_TO_G_COEFFS = OFFSET_TO_U_COEFFS;
    public static final int OFFSET_TO_B_COEFFS = OFFSET_TO_V_COEFFS;

    /**
     * <pre>
     * YCbCr<sub>601</sub> Video Range to RGB, [Y [16..235], UV [16..240]] -&gt; RGB [0..255]
     *      R = 1.1643835616 * (Y - 16) + 1.5960267857 * (V - 128) = 1.1643835616 * Y + 1.5960267857 * V - 222.9215655552
     *      G = 1.1643835616 * (Y - 16) - 0.3917622900 * (U - 128) - 0.8129676472 * (V - 128) = 1.1643835616 * Y - 0.3917622900 * U - 0.8129676472 * V + 135.5752949760
     *      B = 1.1643835616 * (Y - 16) + 2.0172321429 * (U - 128) = 1.1643835616 * Y + 2.0172321429 * U - 276.8358512768
     * </pre>
     */
    public final static float[] MAT_CVT_FROM_BT601_VIDEO_RANGE_TO_RGB = new float[] {
        1.1643835f, 0.0f, 1.5960268f, -0.8742022f,
        1.1643835f, -0.3917623f, -0.81296766f, 0.5316678f,
        1.1643835f, 2.0172322f, 0.0f, -1.0856308f,
    };

    /**
     * <pre>
     * YCbCr<sub>601</sub> Full Range to RGB, [YUV [0..255]] -&gt; RGB [0..255]
     *      R = 1.0 * Y + 1.4020000000 * (V - 128) = 1.0 * Y + 1.4020000000 * V - 179.4560000000
     *      G = 1.0 * Y - 0.3441363000 * (U - 128) - 0.7141363000 * (V - 128) = 1.0 * Y - 0.3441363000 * U - 0.7141363000 * V + 135.4588928000
     *      B = 1.0 * Y + 1.7720000000 * (U - 128) = 1.0 * Y + 1.7720000000 * U - 226.8160000000
     * </pre>
     */
    public final static float[] MAT_CVT_FROM_BT601_FULL_RANGE_TO_RGB = new float[] {
        1.0f, 0.0f, 1.402f, -0.703749f,
        1.0f, -0.3441363f, -0.7141363f, 0.5312113f,
        1.0f, 1.772f, 0.0f, -0.8894745f,
    };

    /**
     * <pre>
     * YUV<sub>709</sub> Video Range to RGB, [Y [16..235], UV [16..240]] -&gt; RGB [0..255]
     *      R = 1.1643835616 * (Y - 16) + 1.7927410714 * (V - 128) = 1.1643835616 * Y + 1.7927410714 * V - 248.1009941248
     *      G = 1.1643835616 * (Y - 16) - 0.2132486143 * (U - 128) - 0.5329093433 * (V - 128) = 1.1643835616 * Y - 0.2132486143 * U - 0.5329093433 * V + 76.8780815872
     *      B = 1.1643835616 * (Y - 16) + 2.1124017857 * (U - 128) = 1.1643835616 * Y + 2.1124017857 * U - 289.0175655552
     * </pre>
     */
    public final static float[] MAT_CVT_FROM_BT709_VIDEO_RANGE_TO_RGB = new float[] {
        1.1643835f, 0.0f, 1.7927411f, -0.9729451f,
        1.1643835f, -0.21324861f, -0.53290933f, 0.30148268f,
        1.1643835f, 2.1124017f, 0.0f, -1.1334022f,
    };

    /**
     * <pre>
     * YUV<sub>709</sub> Full Range to RGB, [YUV [0..255]] -&gt; RGB [0..255]
     *      R = 1.0 * Y + 1.5748000000 * (V - 128) = 1.0 * Y + 1.5748000000 * V - 201.5744000000
     *      G = 1.0 * Y - 0.1873242700 * (U - 128) - 0.4681242700 * (V - 128) = 1.0 * Y - 0.1873242700 * U - 0.4681242700 * V + 83.8974131200
     *      B = 1.0 * Y + 1.8556000000 * (U - 128) = 1.0 * Y + 1.8556000000 * U - 237.5168000000
     * </pre>
     */
    public final static float[] MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB = new float[] {
        1.0f, 0.0f, 1.5748f, -0.7904878f,
        1.0f, -0.18732427f, -0.46812427f, 0.32900947f,
        1.0f, 1.8556f, 0.0f, -0.93143845f,
    };

    /**
     * <pre>
     * RGB to YCbCr<sub>601</sub> Video Range, RGB [0..255] -&gt; [Y [16..235], UV [16..240]]
     *      Y = +0.256788 * R + 0.504129 * G + 0.0979059 * B + 16
     *      U = -0.148223 * R - 0.290993 * G + 0.439216 * B + 128
     *      V = +0.439216 * R - 0.367788 * G - 0.0714274 * B + 128
     * </pre>
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT601_VIDEO_RANGE = new float[] {
        0.256788f, 0.504129f, 0.0979059f, 0.0627451f,
        -0.148223f, -0.290993f, 0.439216f, 0.501961f,
        0.439216f, -0.367788f, -0.0714274f, 0.501961f,
    };

    /**
     * <pre>
     * RGB to YCbCr<sub>601</sub> Full Range, R [0..255] -&gt; YUV [0..255]
     *      Y =  0.299000 * R + 0.587000 * G + 0.114000 * B
     *      U = -0.168735892 * R - 0.331264108 * G + 0.500000 * B + 127.5
     *      V =  0.500000 * R - 0.418687589 * G - 0.081312411 * B + 127.5
     * </pre>
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT601_FULL_RANGE = new float[] {
        0.299f, 0.587f, 0.114f, 0.0f,
        -0.16873589f, -0.3312641f, 0.5f, 0.5f,
        0.5f, -0.41868758f, -0.08131241f, 0.5f,
    };

    /**
     * <pre>
     * RGB to YUV709 Video Range, RGB [0..255] -&gt; [Y [16..235], UV [16..240]]
         Y = 0.182586 * R + 0.614231 * G + 0.062007 * B + 16/255.0
         U = -0.100644 * R - 0.338572 * G + 0.439216 * B + 128/255.0
         V = 0.439216 * R - 0.398942 * G - 0.040274 * B + 128/255.0
     * </pre>
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT709_VIDEO_RANGE = new float[] {
         0.18258588f,  0.6142306f,    0.06200706f,  0.0627451f,
        -0.10064373f, -0.33857197f,   0.4392157f,   0.5019608f,
         0.4392157f,  -0.39894217f,  -0.040273525f, 0.5019608f
    };

    /**
     * <pre>
     * RGB to YUV709 Full Range, R [0..255] -&gt; YUV [0..255]
         Y = 0.212600 * R + 0.715200 * G + 0.072200 * B
         U = -0.114572113 * R - 0.385427887 * G + 0.500000 * B + 128/255.0
         V = 0.500000 * R - 0.454152908 * G - 0.045847092 * B + 128/255.0
     * </pre>
     */
    public static final float[] MAT_CVT_FROM_RGB_TO_BT709_FULL_RANGE = new float[] {
        0.2126f, 0.7152f, 0.0722f, 0.0f,
        -0.11457211f, -0.3854279f, 0.5f, 0.5019608f,
        0.5f, -0.4541529f, -0.04584709f, 0.5019608f
    };

    /**
     * Any std other than BT601, null included, selects BT.709. Any range other than FULL, null
     * included, selects video range.
     */
    public static float[] getConvMatrixFromRgbToYuv(ColorStd std, ColorRange range) {
        float[] matCvtFromRgbToYuv;
        if (std == ColorStd.BT601) {
            if (range == ColorRange.FULL)
                matCvtFromRgbToYuv = MAT_CVT_FROM_RGB_TO_BT601_FULL_RANGE;
            else
                matCvtFromRgbToYuv = MAT_CVT_FROM_RGB_TO_BT601_VIDEO_RANGE;
        } else {
            if (range == ColorRange.FULL)
                matCvtFromRgbToYuv = MAT_CVT_FROM_RGB_TO_BT709_FULL_RANGE;
            else
                matCvtFromRgbToYuv = MAT_CVT_FROM_RGB_TO_BT709_VIDEO_RANGE;
        }

        // Returns the shared static array itself, so a caller writing into it changes the matrix
        // for every later caller.
        return matCvtFromRgbToYuv;
    }

    /**
     * Inverse direction of getConvMatrixFromRgbToYuv, with the same fallbacks to BT.709 and video
     * range.
     */
    public static float[] getConvMatrixFromYuvToRgb(ColorStd std, ColorRange range) {
        float[] matCvtFromYuvToRgb;
        if (std == ColorStd.BT601) {
            if (range == ColorRange.FULL)
                matCvtFromYuvToRgb = MAT_CVT_FROM_BT601_FULL_RANGE_TO_RGB;
            else
                matCvtFromYuvToRgb = MAT_CVT_FROM_BT601_VIDEO_RANGE_TO_RGB;

        } else {
            if (range == ColorRange.FULL)
                matCvtFromYuvToRgb = MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB;
            else
                matCvtFromYuvToRgb = MAT_CVT_FROM_BT709_VIDEO_RANGE_TO_RGB;
        }

        // Also the shared array, so treat it as read-only.
        return matCvtFromYuvToRgb;
    }

}
