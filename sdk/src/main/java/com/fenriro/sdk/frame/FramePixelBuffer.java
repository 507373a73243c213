/*
 * Describes pixel data in one ByteBuffer as planes, each with its own offset, size, row stride and
 * pixel size. Plane count and dimensions come from the format: one plane for 8-bit RGBA, or three
 * for I420 with half-size chroma. Getters without an index read plane 0, and getPlane slices one
 * plane out of the shared buffer.
 */
package com.fenriro.sdk.frame;

import java.nio.ByteBuffer;

/**
 * Frame pixel data with per-plane layout
 *
 * NOTE: Not thread-safe!
 */
public class FramePixelBuffer {

    private final FramePixelBufferFormat mFormat;
    private final int mNumberOfPlanes;
    private final int[] mOffsetOfPlane;
    private final int[] mWidths;
    private final int[] mHeights;
    private final int[] mBytesPerRow;
    private final int[] mBytesPerPixel;
    private final ByteBuffer mData;

    /**
     * The offset, stride and pixel-size arrays are kept by reference, not copied, so later changes
     * by the caller show through.
     */
    public FramePixelBuffer(ByteBuffer data, int[] offsetOfPlane, int[] bytesPerRow, int[] bytesPerPixel, int width, int height, FramePixelBufferFormat fmt) {
        mData = data;
        mFormat = fmt;

        if (fmt.isBpc8()) {
            mOffsetOfPlane = offsetOfPlane;
            mBytesPerRow = bytesPerRow;
            mBytesPerPixel = bytesPerPixel;

            mNumberOfPlanes = 1;
            mWidths = new int[]{width};
            mHeights = new int[]{height};
        } else if (fmt.isI420()) {
            mOffsetOfPlane = offsetOfPlane;
            mBytesPerRow = bytesPerRow;
            mBytesPerPixel = bytesPerPixel;

            mNumberOfPlanes = 3;
            mWidths = new int[3];
            mWidths[0] = width;
            // Integer division rounds down, so an odd width such as 641 gives chroma planes 320
            // wide.
            mWidths[1] = mWidths[2] = width / 2;
            mHeights = new int[3];
            mHeights[0] = height;
            mHeights[1] = mHeights[2] = height / 2;
        } else {
            throw new RuntimeException("Unknown format: " + fmt);
        }

        // These checks run only when assertions are enabled. Otherwise, short arrays surface later
        // as index errors in the per-plane getters.
        assert mOffsetOfPlane.length >= mNumberOfPlanes;
        assert mBytesPerRow.length >= mNumberOfPlanes;
        assert mBytesPerPixel.length >= mNumberOfPlanes;
    }

    public FramePixelBufferFormat getFormat() {
        return mFormat;
    }

    public int getNumberOfPlanes() {
        return mNumberOfPlanes;
    }

    public int getWidth() {
        return mWidths[0];
    }

    public int getWidthOfPlane(int n) {
        return mWidths[n];
    }

    public int getHeight() {
        return mHeights[0];
    }

    public int getHeightOfPlane(int n) {
        return mHeights[n];
    }

    public int getBytesPerPixel() {
        return mBytesPerPixel[0];
    }

    public int getBytesPerPixelOfPlane(int n) {
        return mBytesPerPixel[n];
    }

    public int getBytesPerRow() {
        return mBytesPerRow[0];
    }

    public int getBytesPerRowOfPlane(int n) {
        return mBytesPerRow[n];
    }

    public int getOffsetOfPlane(int n) {
        return mOffsetOfPlane[n];
    }

    public ByteBuffer getBuffer() {
        return mData;
    }

    public ByteBuffer getPlane(int n) {
        final int offset = getOffsetOfPlane(n);
        final int bytesPerRow = getBytesPerRowOfPlane(n);
        final int height = getHeightOfPlane(n);
        final int width = getWidthOfPlane(n);
        // The last row counts only width bytes, not a full stride. For example, an I420 chroma
        // plane of 320 by 240 with stride 384 gives 320 + 384*239 = 92096.
        final int length = width + bytesPerRow * (height - 1);

        mData.position(offset);
        mData.limit(offset + length);
        // slice shares content with mData, so writes through the result change the frame. Position
        // and limit are then reset to 0 and capacity, discarding any the caller had set.
        final ByteBuffer result = mData.slice();
        mData.limit(mData.capacity());
        mData.position(0);
        return result;
    }

}
