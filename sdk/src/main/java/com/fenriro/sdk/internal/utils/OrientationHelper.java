/*
 * Tracks the device's physical rotation, snapped to 0, 90, 180 or 270 degrees, and converts
 * device, camera and sensor angles into FullImageData.Orientation values. One shared instance owns
 * an OrientationEventListener whose callback rewrites mCurrentOrientationAngle.
 * startDeviceOrientationUpdates must run before getDeviceOrientationAngle can report anything but
 * the initial 0. The static methods need no instance: each first computes a face angle with
 * getFaceOrientationByCamera or getFaceOrientation. It then hands that face angle and a base angle
 * to ORIENTATION_CREATOR, which maps the base angle to a CameraOrientation constant.
 */
package com.fenriro.sdk.internal.utils;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.types.FullImageData;

/**
 * This class is used to get information about physical position of the device.
 */
public final class OrientationHelper {

    private static final String TAG = "OrientationHelper";

    /**
     * The four snapped angles are both the values stored in mCurrentOrientationAngle and the case
     * labels in getFaceOrientation, so they must stay 0, 90, 180 and 270.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 0;

    private static final int ORIENTATION_LANDSCAPE_NORMAL = 90;

    private static final int ORIENTATION_PORTRAIT_INVERTED = 180;

    private static final int ORIENTATION_LANDSCAPE_INVERTED = 270;

    /**
     * Maps a base angle to a CameraOrientation; anything other than exactly 90, 180 or 270,
     * including 360 or a negative value, falls through to DEG_0. The face angle and mirror flag
     * are copied into the result unchanged.
     */
    private static final OrientationCreator ORIENTATION_CREATOR = (angle, faceAngle, isMirrored) -> {
        CameraOrientation orientation = CameraOrientation.DEG_0;
        switch (angle) {
            case 90:
                orientation = CameraOrientation.DEG_90;
                break;
            case 180:
                orientation = CameraOrientation.DEG_180;
                break;
            case 270:
                orientation = CameraOrientation.DEG_270;
                break;
            default:
        }
        return new FullImageData.Orientation(orientation, isMirrored, faceAngle);
    };

    @NonNull
    private final OrientationEventListener mOrientationEventListener;

    /**
     * Created lazily by getInstance with no locking; the listener keeps the Context from the first
     * call, and Contexts passed later are ignored.
     */
    private static OrientationHelper instance;

    /**
     * Written by the listener callback and read by getDeviceOrientationAngle; it starts at 0, so
     * reads before any sensor event report portrait.
     */
    private int mCurrentOrientationAngle = ORIENTATION_PORTRAIT_NORMAL;

    private boolean isOrientationListenerStarted = false;

    private OrientationHelper(@NonNull final Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            // Receives sensor updates only while enabled and snaps the raw 0 to 359 degree reading
            // to one of four angles. For example, 100 stores 270, 250 stores 90, and 40 leaves the
            // previous value.
            @Override
            public void onOrientationChanged(final int orientation) {
                // Angles between the listed ranges keep the previous value
                if (orientation < 35 || orientation >= 325) {
                    // A reading of -1 (OrientationEventListener.ORIENTATION_UNKNOWN, reported when
                    // the device lies flat) also lands here and resets the angle to portrait.
                    mCurrentOrientationAngle = ORIENTATION_PORTRAIT_NORMAL;
                } else if (orientation < 215 && orientation >= 145) {
                    mCurrentOrientationAngle = ORIENTATION_PORTRAIT_INVERTED;
                } else if (orientation < 125 && orientation >= 55) {
                    mCurrentOrientationAngle = ORIENTATION_LANDSCAPE_INVERTED;
                } else if (orientation < 305 && orientation >= 235) {
                    mCurrentOrientationAngle = ORIENTATION_LANDSCAPE_NORMAL;
                }
            }
        };
        Log.i(TAG, "OrientationHelper was instantiated.");
    }

    public static OrientationHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new OrientationHelper(context);
        }
        return instance;
    }

    public static int getFaceOrientationByCamera(
            int cameraOrientation,
            int sensorOrientation,
            int displayRotation,
            boolean isFrontCamera,
            boolean isMirrored) {
        // Front cameras add the sensor angle and back cameras add 360 minus it. Java's % keeps the
        // sign of the dividend, so the result can be negative: display 0, camera 270, front,
        // sensor 0 gives (0 - 270 + 0) % 360 = -270.
        int orientation = (displayRotation - cameraOrientation + ((isFrontCamera) ? sensorOrientation : (360 - sensorOrientation))) % 360;
        // Only angles that are not a multiple of 180 are negated when not mirrored; continuing the
        // example, -270 becomes 270, while 0 and 180 stay as they are.
        if (!isMirrored && orientation % 180 != 0) {
            orientation *= -1;
        }

        return orientation;
    }

    public static FullImageData.Orientation getOrientationByCamera(
            int cameraOrientation,
            int sensorOrientation,
            int displayRotation,
            boolean isFrontCamera,
            boolean isMirrored) {
        final int faceOrientation = getFaceOrientationByCamera(
                cameraOrientation,
                sensorOrientation,
                displayRotation,
                isFrontCamera,
                isMirrored
        );

        // The base angle given to ORIENTATION_CREATOR is cameraOrientation itself, not the
        // computed face angle, so camera 90 yields DEG_90 whatever the display rotation.
        return ORIENTATION_CREATOR.getOrientation(cameraOrientation, faceOrientation, isMirrored);
    }

    /**
     * Returns face orientation.
     *
     * @param deviceRotation Current device orientation.
     * @param cameraOrientation Current camera orientation.
     * @param isFrontCamera Current camera.
     * @return face orientation.
     */

    public static int getFaceOrientation(int deviceRotation, int cameraOrientation, boolean isFrontCamera) {
        // Pairs not handled below, such as device 0 with camera 90, leave the result at 0.
        int faceOrientation = 0;

        switch (deviceRotation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                switch (cameraOrientation) {
                    case ORIENTATION_PORTRAIT_NORMAL:
                    case ORIENTATION_PORTRAIT_INVERTED:
                        // The sign depends on both the camera flag and the camera angle: device 0,
                        // camera 0, front gives -1 * 90 = -90, a back camera gives 90, and camera
                        // 180 flips each.
                        faceOrientation = (isFrontCamera ? -1 : 1) * (cameraOrientation == ORIENTATION_PORTRAIT_NORMAL ? ORIENTATION_LANDSCAPE_NORMAL : -ORIENTATION_LANDSCAPE_NORMAL);
                        break;
                    case ORIENTATION_LANDSCAPE_INVERTED:
                        faceOrientation = ORIENTATION_PORTRAIT_INVERTED;
                        break;
                    default:
                }
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                switch (cameraOrientation) {
                    case ORIENTATION_PORTRAIT_NORMAL:
                    case ORIENTATION_PORTRAIT_INVERTED:
                        // Same magnitudes as the portrait-normal case with the camera-side sign
                        // reversed, so camera 0 with a front camera gives 90.
                        faceOrientation = (isFrontCamera ? 1 : -1) * (cameraOrientation == ORIENTATION_PORTRAIT_NORMAL ? ORIENTATION_LANDSCAPE_NORMAL : -ORIENTATION_LANDSCAPE_NORMAL);
                        break;
                    case ORIENTATION_LANDSCAPE_NORMAL:
                        faceOrientation = ORIENTATION_PORTRAIT_INVERTED;
                        break;
                    default:
                }
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                switch (cameraOrientation) {
                    case ORIENTATION_PORTRAIT_NORMAL:
                        faceOrientation = ORIENTATION_PORTRAIT_INVERTED;
                        break;
                    case ORIENTATION_LANDSCAPE_NORMAL:
                    case ORIENTATION_LANDSCAPE_INVERTED:
                        // Device 90 with camera 90 and a front camera gives -90, and camera 270
                        // gives 90; back cameras flip the sign.
                        faceOrientation = (isFrontCamera ? -1 : 1) * (cameraOrientation == ORIENTATION_LANDSCAPE_NORMAL ? ORIENTATION_LANDSCAPE_NORMAL : -ORIENTATION_LANDSCAPE_NORMAL);
                        break;
                    default:
                }
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                switch (cameraOrientation) {
                    case ORIENTATION_PORTRAIT_INVERTED:
                        faceOrientation = ORIENTATION_PORTRAIT_INVERTED;
                        break;
                    case ORIENTATION_LANDSCAPE_NORMAL:
                    case ORIENTATION_LANDSCAPE_INVERTED:
                        faceOrientation = (isFrontCamera ? 1 : -1) * (cameraOrientation == ORIENTATION_LANDSCAPE_NORMAL ? ORIENTATION_LANDSCAPE_NORMAL : -ORIENTATION_LANDSCAPE_NORMAL);
                        break;
                    default:
                }
                break;
            default:
        }

        return faceOrientation;
    }

    /**
     * Returns full image orientation.
     *
     * @param deviceRotation Current device orientation.
     * @param cameraOrientation Current camera orientation.
     * @param isFrontCamera Current camera.
     * @return Camera orientation.
     */
    public static FullImageData.Orientation getOrientation(int deviceRotation, int cameraOrientation, boolean isFrontCamera) {
        final int faceOrientation = getFaceOrientation(deviceRotation, cameraOrientation, isFrontCamera);
        // The base orientation comes from deviceRotation, and the isFrontCamera flag fills the
        // isMirrored field of the result.
        return ORIENTATION_CREATOR.getOrientation(deviceRotation, faceOrientation, isFrontCamera);
    }

    /**
     * Starts listener for device rotate updates.
     */
    public void startDeviceOrientationUpdates() {
        mOrientationEventListener.enable();
        isOrientationListenerStarted = true;
        Log.i(TAG, "OrientationEventListener was enabled.");
    }

    /**
     * Stops listener for device rotate updates.
     */
    public void stopDeviceOrientationUpdates() {
        // Does not reset mCurrentOrientationAngle, so later reads return the last snapped value.
        mOrientationEventListener.disable();
        isOrientationListenerStarted = false;
        Log.i(TAG, "OrientationEventListener was disabled.");
    }

    /**
     * Returns current orientation of device.
     *
     * @return angle in degrees: 0 (ORIENTATION_PORTRAIT_NORMAL), 90
     * (ORIENTATION_LANDSCAPE_NORMAL), 180 (ORIENTATION_PORTRAIT_INVERTED) or 270
     * (ORIENTATION_LANDSCAPE_INVERTED)
     */
    public int getDeviceOrientationAngle() {
        // Only logs a warning; the stored angle is returned either way, and it is 0 if the
        // listener was never enabled.
        if (!isOrientationListenerStarted) {
            Log.w(TAG, "OrientationEventListener was not enabled.");
        }

        return mCurrentOrientationAngle;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Disables the sensor listener when the helper is garbage-collected.
        mOrientationEventListener.disable();
        Log.i(TAG, "OrientationHelper was destroyed.");
    }

    @FunctionalInterface
    private interface OrientationCreator {
        FullImageData.Orientation getOrientation(int angle, int faceAngle, boolean isMirrored);
    }
}
