/*
 * Tests how FullImageData is built from a camera Image, a Bitmap and raw planes, and reads its
 * private plane and stride fields by reflection through field(). FakeImage reports an 8 by 6 frame
 * with any number of FakePlanes, each with its own strides and direct buffer, so a test can tell
 * the planes apart by identity and stride. The Robolectric runner lets the Android graphics and
 * media classes run in a plain JVM test.
 */
package com.fenriro.sdk.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FullImageDataTest {

    /**
     * Shared by every test; the getters are checked to hand back these three values unchanged.
     */
    private static final FullImageData.Orientation ORIENTATION =
            new FullImageData.Orientation(CameraOrientation.DEG_90, true, 180);

    @Test
    public void imageNeedsThreeOrMorePlanesOrExactlyOne() throws Exception {
        // A four-plane YUV image is accepted; the assertSame shows the third plane's buffer is
        // kept by reference, not copied, and its row stride is 8 + 2 = 10.
        FakeImage four = new FakeImage(ImageFormat.YUV_420_888, 4);
        FullImageData yuv = new FullImageData(four, ORIENTATION);
        assertEquals(new Size(8, 6), yuv.getSize());
        assertSame(four.planes[2].buffer, field(yuv, "plane2"));
        assertEquals(four.planes[2].getRowStride(), field(yuv, "rowStride2"));
        assertEquals(CameraOrientation.DEG_90, yuv.getOrientation().getCameraOrientation());
        assertEquals(true, yuv.getOrientation().isRequireMirroring());
        assertEquals(180, yuv.getOrientation().getFaceOrientation());

        // With exactly one plane, only plane0 is filled: plane1 stays null and its row stride 0.
        FakeImage one = new FakeImage(ImageFormat.JPEG, 1);
        FullImageData single = new FullImageData(one, ORIENTATION);
        assertSame(one.planes[0].buffer, field(single, "plane0"));
        assertNull(field(single, "plane1"));
        assertEquals(0, field(single, "rowStride1"));

        // Two planes and zero planes both fall outside "three or more, or exactly one" and throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new FullImageData(new FakeImage(ImageFormat.YUV_420_888, 2), ORIENTATION));
        assertThrows(IllegalArgumentException.class,
                () -> new FullImageData(new FakeImage(ImageFormat.YUV_420_888, 0), ORIENTATION));
    }

    @Test
    public void bitmapPixelsAreCopiedWithRowBytes() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF112233);
        // The expected bytes are read before construction, and the bitmap is cleared right after
        // it; copied still matching expected proves FullImageData holds its own copy of the
        // pixels.
        ByteBuffer expected = ByteBuffer.allocate(2 * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(expected);
        FullImageData data = new FullImageData(bitmap, ORIENTATION);
        bitmap.eraseColor(0);

        ByteBuffer plane0 = (ByteBuffer) field(data, "plane0");
        // The copy is height times getRowBytes long, here 2 rows, with row stride getRowBytes and
        // 4 bytes per ARGB_8888 pixel.
        assertEquals(2 * bitmap.getRowBytes(), plane0.capacity());
        assertEquals(bitmap.getRowBytes(), field(data, "rowStride0"));
        assertEquals(4, field(data, "pixelStride0"));
        byte[] copied = new byte[plane0.capacity()];
        // Rewound so get reads from the start whatever position the copy left behind.
        plane0.rewind();
        plane0.get(copied);
        assertArrayEquals(expected.array(), copied);

        // A 16-bit RGB_565 bitmap is refused.
        assertThrows(RuntimeException.class, () -> new FullImageData(
                Bitmap.createBitmap(3, 2, Bitmap.Config.RGB_565), ORIENTATION));
    }

    @Test
    public void colorRangeAndStdOnlyForYuv() {
        ByteBuffer plane = ByteBuffer.allocateDirect(16);
        // The same buffer serves all three planes; without range and std arguments a YUV frame
        // gets FULL and BT601.
        FullImageData yuvDefaults = new FullImageData(new Size(4, 4), plane, plane, plane,
                4, 2, 2, 1, 1, 1, ORIENTATION);
        assertEquals(ColorRange.FULL, yuvDefaults.getColorRange());
        assertEquals(ColorStd.BT601, yuvDefaults.getColorStd());

        FullImageData yuv = new FullImageData(new Size(4, 4), plane, plane, plane,
                4, 2, 2, 1, 1, 1, ORIENTATION, null, ColorRange.VIDEO, ColorStd.BT709);
        assertEquals(ColorRange.VIDEO, yuv.getColorRange());
        assertEquals(ColorStd.BT709, yuv.getColorStd());

        // RGBA buffers and JPEG images report null range and std, even when VIDEO and BT709 are
        // passed in.
        FullImageData rgba = new FullImageData(plane, new Size(2, 2), 8, ORIENTATION);
        assertNull(rgba.getColorRange());
        assertNull(rgba.getColorStd());
        FullImageData jpeg = new FullImageData(new FakeImage(ImageFormat.JPEG, 1), ORIENTATION,
                null, ColorRange.VIDEO, ColorStd.BT709);
        assertNull(jpeg.getColorRange());
        assertNull(jpeg.getColorStd());
    }

    /**
     * A renamed or removed field makes getDeclaredField throw NoSuchFieldException, which fails
     * the calling test.
     */
    private static Object field(FullImageData data, String name) throws Exception {
        Field field = FullImageData.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(data);
    }

    /** An Image with the given number of planes, as a camera or ImageReader hands it on. */
    private static final class FakeImage extends Image {
        final FakePlane[] planes;
        private final int format;

        FakeImage(int format, int planeCount) {
            this.format = format;
            planes = new FakePlane[planeCount];
            for (int i = 0; i < planeCount; i++) {
                // Plane i gets row stride 8 + i and pixel stride i + 1, so for four planes the
                // strides run 8, 9, 10, 11 and 1, 2, 3, 4.
                planes[i] = new FakePlane(8 + i, i + 1);
            }
        }

        @Override public int getFormat() { return format; }
        @Override public int getWidth() { return 8; }
        @Override public int getHeight() { return 6; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }

    private static final class FakePlane extends Image.Plane {
        /**
         * Each plane allocates its own 64-byte buffer, so assertSame can tell which plane was
         * kept.
         */
        final ByteBuffer buffer = ByteBuffer.allocateDirect(64);
        private final int rowStride;
        private final int pixelStride;

        FakePlane(int rowStride, int pixelStride) {
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
