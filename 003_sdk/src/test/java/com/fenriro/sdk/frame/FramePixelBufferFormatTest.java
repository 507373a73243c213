package com.fenriro.sdk.frame;

import static org.junit.Assert.assertEquals;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramePixelBufferFormatTest {

    private static String describe(FramePixelBufferFormat format) {
        return format.isBpc8() + " " + format.isI420() + " " + format.getPixelFormat() + " "
                + format.getPixelComponents() + " " + format.getColorStandard() + " " + format.getColorRange();
    }

    /** Each format's layout, colour standard and range follow its name. */
    @Test
    public void formatsMapToTheirLayoutAndColours() {
        assertEquals("true false " + PixelFormat.RGBA + " 4 null null", describe(FramePixelBufferFormat.BPC8_RGBA));
        assertEquals("false true null 0 " + ColorStd.BT601 + " " + ColorRange.FULL,
                describe(FramePixelBufferFormat.I420_BT601_FULL));
        assertEquals("false true null 0 " + ColorStd.BT601 + " " + ColorRange.VIDEO,
                describe(FramePixelBufferFormat.I420_BT601_VIDEO));
        assertEquals("false true null 0 " + ColorStd.BT709 + " " + ColorRange.FULL,
                describe(FramePixelBufferFormat.I420_BT709_FULL));
        assertEquals("false true null 0 " + ColorStd.BT709 + " " + ColorRange.VIDEO,
                describe(FramePixelBufferFormat.I420_BT709_VIDEO));
    }
}
