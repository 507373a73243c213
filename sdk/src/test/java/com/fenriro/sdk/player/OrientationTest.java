/*
 * Checks that Orientation maps each of its constants to a whole quarter turn in degrees and back,
 * and that fromDegrees throws a RuntimeException for any value outside 0, 90, 180 and 270.
 */
package com.fenriro.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    /** The four quarter turns map to UP, LEFT, DOWN and RIGHT, and back. */
    @Test
    public void degreesMapBothWays() {
        assertEquals(Orientation.UP, Orientation.fromDegrees(0));
        assertEquals(Orientation.LEFT, Orientation.fromDegrees(90));
        assertEquals(Orientation.DOWN, Orientation.fromDegrees(180));
        assertEquals(Orientation.RIGHT, Orientation.fromDegrees(270));

        assertEquals(0, Orientation.UP.degrees());
        assertEquals(90, Orientation.LEFT.degrees());
        assertEquals(180, Orientation.DOWN.degrees());
        assertEquals(270, Orientation.RIGHT.degrees());

        // The round trip runs over whatever values() returns, so every constant must have a degree
        // value that fromDegrees maps back to that same constant.
        for (Orientation orientation : Orientation.values()) {
            assertEquals(orientation, Orientation.fromDegrees(orientation.degrees()));
        }
    }

    /** Values are not normalized: anything but the exact quarter turns throws. */
    @Test
    public void otherDegreesThrow() {
        // -90, 360 and 450 name the same turns as 270, 0 and 90, yet must throw, which shows there
        // is no wrap-around; 1 and 45 fall between quarter turns.
        for (int degrees : new int[] {-90, 1, 45, 360, 450}) {
            assertThrows(RuntimeException.class, () -> Orientation.fromDegrees(degrees));
        }
    }
}
