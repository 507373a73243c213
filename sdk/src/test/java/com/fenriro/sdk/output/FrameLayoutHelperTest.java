package com.fenriro.sdk.output;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The layout is centred in the output and bottom-up: Rect's top is the larger y.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameLayoutHelperTest {

    @Test
    public void aspectFitKeepsWholeFrameCentredInsideOutput() {
        // 400x200 scaled by 2.5 gives 1000x500, with 250 empty rows below and above.
        assertEquals(new Rect(0, 750, 1000, 250),
                FrameLayoutHelper.calculateFrameLayout(new Size(1000, 1000), new Size(400, 200), ContentMode.ASPECT_FIT));
        // 1280x720 scaled by 0.84375 gives 1080x607 (truncated).
        assertEquals(new Rect(0, 1263, 1080, 656),
                FrameLayoutHelper.calculateFrameLayout(new Size(1080, 1920), new Size(1280, 720), ContentMode.ASPECT_FIT));
    }

    @Test
    public void aspectFillCoversOutputWithNegativeOffsets() {
        // 400x200 scaled by 5 gives 2000x1000, 500 columns cut off on each side.
        assertEquals(new Rect(-500, 1000, 1500, 0),
                FrameLayoutHelper.calculateFrameLayout(new Size(1000, 1000), new Size(400, 200), ContentMode.ASPECT_FILL));
        // 1280x720 scaled by 1920/720 gives 3413x1920 (truncated); the offset -2333/2 rounds
        // towards zero.
        assertEquals(new Rect(-1166, 1920, 2247, 0),
                FrameLayoutHelper.calculateFrameLayout(new Size(1080, 1920), new Size(1280, 720), ContentMode.ASPECT_FILL));
    }
}
