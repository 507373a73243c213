/*
 * Describes one processed frame held in a single ByteBuffer. The constructor works out the plane
 * layout (widths, heights, row strides and byte offsets) from the format and the image size. I420
 * gets three planes whose rows are padded to an 8-byte boundary and share one stride; RGBA gets
 * one tightly packed plane. The accessors index these arrays by plane number. The two buffer
 * getters change the position and limit of the shared buffer, so each call undoes the setting left
 * by the previous one.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

@Keep
@Deprecated
public class ImageProcessResult {
    private final ByteBuffer buffer;
    private final OEPImageFormat format;
    private final long timestamp;
    private final ImageOrientation orientation;

    private final int planeCount;
    private final int[] rowStrides;
    private final int[] pixelStrides;
    private final int[] planesOffsets;
    private final int[] planesWidths;
    private final int[] planesHeights;

    ImageProcessResult(int width, int height, @NonNull OEPImageFormat format, long timestamp,
                       @NonNull ImageOrientation orientation, @NonNull ByteBuffer buffer) {
        this.format = format;
        this.timestamp = timestamp;
        this.orientation = orientation;
        this.buffer = buffer;

        this.planeCount = format.getPlanesCount();
        this.pixelStrides = format.getPixelStrides();

        if (format.isI420()) {
            // rows of every plane are aligned to 8 bytes
            final int align = 8;
            // The chroma planes are half size in each direction, using integer division, so an odd
            // width of 101 gives 50.
            planesHeights = new int[]{height, height / 2, height / 2};
            planesWidths = new int[]{width, width / 2, width / 2};
            // Rounds the width up to a multiple of 8: width 100 gives 107 & ~7 = 104, and width
            // 104 stays 104.
            int stride = (width + align - 1) & (~(align - 1));
            // The chroma planes reuse the luma stride even though they are half as wide, so their
            // rows carry extra padding.
            rowStrides = new int[]{stride, stride, stride};
            // With width 100 and height 50, the stride is 104 and the offsets are 0, 5200 and 5200
            // + 2600 = 7800; stride * height / 2 is evaluated left to right.
            planesOffsets = new int[]{0, stride * height, stride * height + stride * height / 2};
        } else if (format.isRGBA()) {
            // RGBA uses 4 bytes per pixel and no row padding.
            rowStrides = new int[]{width * 4};
            planesOffsets = new int[]{0};
            planesHeights = new int[]{height};
            planesWidths = new int[]{width};
        } else {
            // Any other format is rejected at construction time, so every instance has a filled
            // layout.
            throw new RuntimeException("Unknown Image format = " + format.toString());
        }
    }

    public int getPlaneCount() {
        return planeCount;
    }

    /**
     * A plane index beyond the format's planes throws ArrayIndexOutOfBoundsException.
     */
    public int getWidthOfPlane(int plane) { return planesWidths[plane]; }
    public int getHeightOfPlane(int plane) { return planesHeights[plane]; }
    public int getBytesPerRowOfPlane(int plane) { return rowStrides[plane]; }
    public int getOffsetOfPlane(int plane)  { return planesOffsets[plane]; }

    /**
     * Plane 0 always holds the full image size.
     */
    public int getWidth() { return planesWidths[0]; }
    public int getHeight() { return planesHeights[0]; }
    public int getBytesPerRow() { return rowStrides[0]; }

    public @NonNull int[] getPixelStrides() {
        // Returns the array held by this object, not a copy.
        return pixelStrides;
    }

    public int getPixelStride(int plane) {
        return pixelStrides[plane];
    }
    public @NonNull int[] getRowStrides() {
        return rowStrides;
    }
    public int getRowStride(int plane) {
        return rowStrides[plane];
    }

    public @NonNull OEPImageFormat getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public @NonNull ImageOrientation getOrientation() {
        return orientation;
    }

    public @NonNull ByteBuffer getBuffer() {
        // Restores the full range, undoing any narrowing left by getPlaneBuffer.
        buffer.position(0);
        buffer.limit(buffer.capacity());
        return buffer;
    }

    public @NonNull ByteBuffer getPlaneBuffer(int plane) {
        buffer.position(getOffsetOfPlane(plane));
        // With the I420 example above, plane 1 spans bytes 5200 up to 5200 + 104*25 = 7800.
        buffer.limit(getOffsetOfPlane(plane) + getBytesPerRowOfPlane(plane)*getHeightOfPlane(plane));
        // The slice shares its content with the frame buffer and starts at index 0 for the plane;
        // the shared buffer stays narrowed to this plane until getBuffer is called.
        return buffer.slice();
    }
}
