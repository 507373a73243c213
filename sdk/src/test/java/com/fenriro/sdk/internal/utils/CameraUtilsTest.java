/*
 * Checks how CameraUtils maps degrees and player Orientation values to the engine's camera
 * orientation types, which inputs throw, and when mirroring is required.
 */
package com.fenriro.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FullImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    /** Each quarter turn maps to its own camera orientation; any other value throws. */
    @Test
    public void degreesToCameraOrientationMapsExactQuarterTurns() {
        assertEquals(CameraOrientation.DEG_0, CameraUtils.degreesToCameraOrientation(0));
        assertEquals(CameraOrientation.DEG_90, CameraUtils.degreesToCameraOrientation(90));
        assertEquals(CameraOrientation.DEG_180, CameraUtils.degreesToCameraOrientation(180));
        assertEquals(CameraOrientation.DEG_270, CameraUtils.degreesToCameraOrientation(270));

        // Negative angles and 360 are not folded into range, and 45 is not a quarter turn, so all
        // three throw.
        for (int degrees : new int[] {-90, 45, 360}) {
            assertThrows(RuntimeException.class, () -> CameraUtils.degreesToCameraOrientation(degrees));
        }
    }

    /** The image turn becomes the camera orientation; the face angle stays 0. */
    @Test
    public void makeFullImageDataOrientationTakesTheImageTurn() {
        // The two arrays pair by index: UP gives DEG_0, LEFT gives DEG_90, DOWN gives DEG_180 and
        // RIGHT gives DEG_270.
        final Orientation[] orientations = {Orientation.UP, Orientation.LEFT, Orientation.DOWN, Orientation.RIGHT};
        final CameraOrientation[] expected = {
                CameraOrientation.DEG_0,
                CameraOrientation.DEG_90,
                CameraOrientation.DEG_180,
                CameraOrientation.DEG_270
        };
        for (int i = 0; i < orientations.length; i++) {
            // Which camera took the image must not change the turn, so each turn is checked for
            // both cameras.
            for (boolean isFrontCam : new boolean[] {false, true}) {
                final FullImageData.Orientation orientation =
                        CameraUtils.makeFullImageDataOrientation(orientations[i], isFrontCam);
                // Names the failing case, for example "LEFT front".
                final String message = orientations[i] + (isFrontCam ? " front" : " back");
                assertEquals(message, expected[i], orientation.getCameraOrientation());
                assertEquals(message, 0, orientation.getFaceOrientation());
            }
        }
    }

    /** Only a front camera image needs mirroring. */
    @Test
    public void makeFullImageDataOrientationMirrorsFrontCameraOnly() {
        // Each Orientation value is checked with both cameras: the front camera always mirrors and
        // the back camera never does.
        for (Orientation faceOrient : Orientation.values()) {
            assertEquals(faceOrient.toString(), true,
                    CameraUtils.makeFullImageDataOrientation(faceOrient, true).isRequireMirroring());
            assertEquals(faceOrient.toString(), false,
                    CameraUtils.makeFullImageDataOrientation(faceOrient, false).isRequireMirroring());
        }
    }
}
