/*
 * Checks the pure rules of the offscreen package. One is how OEPImageFormat is picked from an
 * Android image format or from a FullImageData. The other is how ImageOrientation turns a camera
 * angle and mirroring into a rotation index, a convert matrix and a YUV converter step mode. The
 * helpers model the player's picture in 0..1 coordinates, so each matrix is checked against a
 * point that has been turned and mirrored by hand.
 */
package com.fenriro.sdk.offscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.FullImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class OffscreenImageRulesTest {

    @Test
    public void formatFollowsTheImageOrFrame() {
        // YUV_420_888 maps to I420_BT601_FULL and RGBA_8888 maps to RGBA, while an unsupported
        // format such as JPEG throws.
        assertEquals(OEPImageFormat.I420_BT601_FULL, OEPImageFormat.makeFromImageFormat(ImageFormat.YUV_420_888));
        assertEquals(OEPImageFormat.RGBA, OEPImageFormat.makeFromImageFormat(PixelFormat.RGBA_8888));
        assertThrows(IllegalArgumentException.class, () -> OEPImageFormat.makeFromImageFormat(ImageFormat.JPEG));

        ByteBuffer plane = ByteBuffer.allocateDirect(16);
        // The one-plane constructor, here 2x2 with 8-byte rows, gives an RGBA frame.
        FullImageData rgba = new FullImageData(plane, new Size(2, 2), 8, new FullImageData.Orientation());
        assertEquals(OEPImageFormat.RGBA, OEPImageFormat.makeFromFullImageData(rgba));
        for (ColorStd std : ColorStd.values()) {
            for (ColorRange range : ColorRange.values()) {
                // The same buffer serves as all three planes, because only std and range decide
                // the format; for example, BT709 with VIDEO gives I420_BT709_VIDEO.
                FullImageData yuv = new FullImageData(new Size(4, 4), plane, plane, plane, 4, 2, 2, 1, 1, 1,
                        new FullImageData.Orientation(), null, range, std);
                assertEquals("I420_" + std + "_" + range, OEPImageFormat.makeFromFullImageData(yuv).name());
            }
        }
    }

    /**
     * The player shows the frame turned clockwise by the angle, then mirrored when required. The
     * convert matrix must take each output point to where that pixel lies in the player's picture,
     * and the converter mode must step the way one output pixel to the right goes there.
     */
    @Test
    public void orientationUndoesEachTurnAndMirroring() {
        for (int index = 0; index < 4; index++) {
            for (boolean mirrored : new boolean[]{false, true}) {
                ImageOrientation orientation = ImageOrientation.getForCameraFrame(index * 90, 0, mirrored);
                String name = index * 90 + (mirrored ? " mirrored" : "");
                // The output point (0.25, 0.125) and its neighbour to the right, (0.5, 0.125), are
                // both mapped into the player's picture.
                float[] at = inPicture(index, mirrored, 0.25f, 0.125f);
                float[] right = inPicture(index, mirrored, 0.5f, 0.125f);

                assertEquals(name, index, orientation.getRotationIndex());
                assertArrayEquals(name, at, transform(orientation.getConvertMatrix(), 0.25f, 0.125f), 1e-5f);
                // The direction from the point to its right neighbour picks the expected step
                // mode.
                assertEquals(name, stepMode(right[0] - at[0], right[1] - at[1]), orientation.getConverterMode());
            }
        }
        // A 270-degree buffer frame gets the same matrix as an unmirrored 270-degree camera frame,
        // compared exactly.
        assertArrayEquals(ImageOrientation.getForCameraFrame(270, 0, false).getConvertMatrix(),
                ImageOrientation.getForBufferFrame(270).getConvertMatrix(), 0.f);
    }

    /**
     * Where output point (u, v) lies once turned clockwise index quarter turns (v grows
     * downwards) and then mirrored.
     */
    private static float[] inPicture(int index, boolean mirrored, float u, float v) {
        // Each quarter turn sends (u, v) to (1 - v, u). Index 1 takes (0.25, 0.125) to (0.875,
        // 0.25) and its right neighbour to (0.875, 0.5), a step down, so STEP_Y is expected.
        for (int i = 0; i < index; i++) {
            float turnedU = 1 - v;
            v = u;
            u = turnedU;
        }
        // Mirroring flips only the horizontal coordinate.
        return new float[]{mirrored ? 1 - u : u, v};
    }

    private static float[] transform(float[] matrix, float u, float v) {
        float[] result = new float[4];
        // The point is extended with z = 0 and w = 1 so that the matrix's translation applies;
        // only x and y are compared.
        Matrix.multiplyMV(result, 0, matrix, 0, new float[]{u, v, 0, 1}, 0);
        return new float[]{result[0], result[1]};
    }

    /**
     * The larger of the two moves decides the axis and its sign decides the direction; equal moves
     * count as vertical.
     */
    private static int stepMode(float du, float dv) {
        if (Math.abs(du) > Math.abs(dv)) {
            return du > 0 ? YUVConverterMod.CONV_MODE_STEP_X : YUVConverterMod.CONV_MODE_STEP_NEG_X;
        }
        return dv > 0 ? YUVConverterMod.CONV_MODE_STEP_Y : YUVConverterMod.CONV_MODE_STEP_NEG_Y;
    }
}
