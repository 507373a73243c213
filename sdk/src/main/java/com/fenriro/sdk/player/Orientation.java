package com.fenriro.sdk.player;

/**
 * Orientation of the image/video in degrees. This orientation is the correct orientation of video/image.
 * That is, by rotating the media counterclockwise through the appropriate angles we can get a
 * normalized state and display it in the correct orientation.
 */
public enum Orientation {
    /** Player doesn't need to rotate the image along the X axis to get the correct frame*/
    UP,
    /** Player needs to rotate the image along the X axis 90° counterclockwise to get the correct frame*/
    LEFT,
    /** Player needs to rotate the image along the X axis 180° counterclockwise to get the correct frame*/
    DOWN,
    /** Player needs to rotate the image along the X axis 270° counterclockwise to get the correct frame*/
    RIGHT;

    /**
     * Create Orientation enum object from degrees value
     *
     * @param degrees Clockwise degrees
     * @return Orientation object
     */
    public static Orientation fromDegrees(int degrees) {

        // Only the exact values 0, 90, 180 and 270 are accepted. For example, -90 or 360 throws
        // rather than being normalized.
        if (degrees == 0) {
            return UP;
        } else if (degrees == 90) {
            return LEFT;
        } else if (degrees == 180) {
            return DOWN;
        } else if (degrees == 270) {
            return RIGHT;
        } else {
            throw new RuntimeException("Unknown degrees value: " + degrees);
        }
    }

    /**
     * Return Clockwise degrees value
     *
     * @return Clockwise degrees value
     */
    public int degrees() {
        // Inverse of fromDegrees: fromDegrees(o.degrees()) returns o for every constant.
        switch (this) {
            case UP:
                return 0;
            case LEFT:
                return 90;
            case DOWN:
                return 180;
            case RIGHT:
                return 270;
            default:
                // Unreachable while the enum has only these four constants.
                throw new RuntimeException("Can't get degrees value for " + this);
        }
    }
}
