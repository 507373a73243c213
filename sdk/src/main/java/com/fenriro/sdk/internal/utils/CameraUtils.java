package com.fenriro.sdk.internal.utils;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FullImageData;

public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Builds the engine orientation of an image the caller gives with its own orientation.
     *
     * @param faceOrient Orientation of the image, the turn it needs to be upright.
     * @param isFrontCam Whether the image comes from a front camera.
     * @return Orientation with the image turn as camera orientation, mirroring for a front camera
     * and face angle 0.
     */
    public static FullImageData.Orientation makeFullImageDataOrientation(Orientation faceOrient, boolean isFrontCam) {
        // The turn goes into the camera orientation, as VideoExtractor does with a video's
        // rotation, so the face is upright once the image is turned and its angle stays 0.
        // Example: LEFT from a front camera gives DEG_90, mirrored, face 0.
        return new FullImageData.Orientation(
                degreesToCameraOrientation(faceOrient.degrees()),
                isFrontCam,
                0
        );
    }

    /**
     * Returns camera orientation for clockwise degrees.
     *
     * @param degrees 0, 90, 180 or 270.
     * @return Camera orientation.
     */
    public static CameraOrientation degreesToCameraOrientation(int degrees) {
        // Only the exact values are accepted, as in Orientation.fromDegrees: -90 or 360 throw.
        switch (degrees) {
            case 0:
                return CameraOrientation.DEG_0;
            case 90:
                return CameraOrientation.DEG_90;
            case 180:
                return CameraOrientation.DEG_180;
            case 270:
                return CameraOrientation.DEG_270;
            default:
                throw new RuntimeException("Unknown degrees value: " + degrees);
        }
    }
}
