/*
 * Checks that BitmapUtils.createBitmap turns an RGBA frame into a Bitmap of the same size, and
 * that it refuses other pixel formats with a fixed message. One test uses a frame from a real
 * FrameOutput render. Another uses frames built by hand with rgba, with and without row padding,
 * and compares their bytes, read back through pixels, against EXPECTED.
 */
package com.fenriro.sdk.internal.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.input.PhotoInput;
import com.fenriro.sdk.output.FrameOutput;
import com.fenriro.sdk.player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Pixels are compared as the bytes Bitmap.copyPixelsToBuffer gives back, all opaque so that no
 * alpha premultiplication changes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** A 3x2 RGBA frame whose rows are stride bytes apart; byte i of a row's pixels holds row * 16 + i. */
    private static FramePixelBuffer rgba(ByteBuffer data, int stride) {
        // Only the 12 pixel bytes of each row are written; bytes between 12 and stride keep what
        // the buffer held. Example: row 1, byte 5 holds 21, and bytes 3, 7 and 11 of each row hold
        // the alpha 0xFF.
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < 12; i++) {
                data.put(row * stride + i, (byte) (i % 4 == 3 ? 0xFF : row * 16 + i));
            }
        }
        // One plane at offset 0 with the given row stride and 4 bytes per pixel, 3 wide and 2
        // high.
        return new FramePixelBuffer(data, new int[]{0}, new int[]{stride}, new int[]{4}, 3, 2,
                FramePixelBufferFormat.BPC8_RGBA);
    }

    /**
     * The heap buffer is sized by getByteCount, so its array is exactly the bytes that
     * copyPixelsToBuffer writes.
     */
    private static byte[] pixels(Bitmap bitmap) {
        final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Row 0 then row 1; -1 is the signed byte for the 0xFF alpha.
     */
    private static final byte[] EXPECTED = {
            0, 1, 2, -1, 4, 5, 6, -1, 8, 9, 10, -1,
            16, 17, 18, -1, 20, 21, 22, -1, 24, 25, 26, -1};

    @Test
    public void frameOutputFrameBecomesBitmap() {
        final Player player = new Player();
        final PhotoInput input = new PhotoInput();
        final List<Bitmap> bitmaps = new ArrayList<>();
        // An odd width gives rows padded to a multiple of 8 bytes.
        final FrameOutput output = new FrameOutput((out, frame) -> bitmaps.add(BitmapUtils.createBitmap(frame)));
        player.use(input, output);
        // In MANUAL mode the test triggers the draw itself with render, which must report true.
        player.setRenderMode(Player.RenderMode.MANUAL);
        player.play();
        input.take(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        assertTrue(player.render());
        player.close();
        output.close();

        // One rendered frame gives one bitmap, with the photo's 3x2 size.
        assertEquals(1, bitmaps.size());
        assertEquals(3, bitmaps.get(0).getWidth());
        assertEquals(2, bitmaps.get(0).getHeight());
    }

    @Test
    public void pixelsAreKeptWithoutRowPaddingAndOtherFormatsAreRejected() {
        // Stride 12 is exactly 3 pixels of 4 bytes, so the rows are tight.
        assertArrayEquals(EXPECTED, pixels(BitmapUtils.createBitmap(rgba(ByteBuffer.allocateDirect(24), 12))));
        // Rows 16 bytes apart: the 4 padding bytes after each row are left out.
        final ByteBuffer padded = ByteBuffer.allocateDirect(32);
        // Filling with 0x77 first makes any padding byte that leaks into the bitmap show up as a
        // mismatch.
        for (int i = 0; i < 32; i++) {
            padded.put(i, (byte) 0x77);
        }
        assertArrayEquals(EXPECTED, pixels(BitmapUtils.createBitmap(rgba(padded, 16))));

        // A 2x2 I420 frame in 6 bytes: Y at offset 0 with stride 2, U at 4 and V at 5, each with
        // one byte per pixel.
        final FramePixelBuffer i420 = new FramePixelBuffer(ByteBuffer.allocateDirect(6),
                new int[]{0, 4, 5}, new int[]{2, 1, 1}, new int[]{1, 1, 1}, 2, 2,
                FramePixelBufferFormat.I420_BT601_FULL);
        // The format check fails with this exact message.
        assertEquals("Only BPC8_RGBA format supported.",
                assertThrows(RuntimeException.class, () -> BitmapUtils.createBitmap(i420)).getMessage());
    }
}
