/*
 * Describes one image frame for native processing: its size, orientation, up to three pixel planes
 * with row and pixel strides, a pixel format, and a color range and standard. Constructors fill
 * these from an android.media.Image, from raw YUV planes, from an ARGB_8888 Bitmap, or from a
 * single RGBA buffer; the RGBA and single-plane paths leave plane1 and plane2 null and their
 * strides zero. The planes and strides have no getters, and the object is handed to native code
 * through FrameData.addFullImg or replaceFullImg. An optional ImageReleaser travels with the
 * frame, and the color settings are reported only for YUV_420_888 frames.
 */
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.utils.ImageReleaser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Keep
public class FullImageData {

    private final int width;
    private final int height;

    private final CameraOrientation cameraOrientation;
    private final int faceOrientation;
    private final boolean requireMirroring;

    /**
     * Plane buffers are stored by reference, so the frame sees whatever each buffer holds at the
     * moment it is read.
     */
    private final Buffer plane0;
    private final Buffer plane1;
    private final Buffer plane2;

    /**
     * Row strides give the bytes from the start of one row to the next; in the bitmap path plane 0
     * uses getRowBytes, which includes any row padding.
     */
    private final int rowStride0;
    private final int rowStride1;
    private final int rowStride2;

    /**
     * Pixel strides give the bytes between adjacent pixels in a row; zero marks an unused plane in
     * the single-plane paths.
     */
    private final int pixelStride0;
    private final int pixelStride1;
    private final int pixelStride2;

    /**
     * Holds the Image's own format, YUV_420_888 for raw planes, or PixelFormat.RGBA_8888 for the
     * bitmap and buffer paths; getColorRange and getColorStd depend on it.
     */
    private final int pixelFormat;
    /**
     * These defaults remain for every constructor that does not take a ColorRange and ColorStd.
     */
    private ColorRange colorRange = ColorRange.FULL;
    private ColorStd colorStd = ColorStd.BT601;

    /**
     * Package-private and null unless a constructor or setImageReleaser supplies one.
     */
    ImageReleaser imageReleaser = null;

    public FullImageData(Image image, Orientation orientation) {
        final Image.Plane[] planes;
        // Three or more planes take this branch, using only the first three; exactly one plane
        // takes the next branch; a null array, zero planes or two planes fall through and throw.
        if ((planes = image.getPlanes()) != null && planes.length >= 3) {
            width = image.getWidth();
            height = image.getHeight();
            cameraOrientation = orientation.getCameraOrientation();
            faceOrientation = orientation.getFaceOrientation();
            requireMirroring = orientation.isRequireMirroring();

            plane0 = planes[0].getBuffer();
            plane1 = planes[1].getBuffer();
            plane2 = planes[2].getBuffer();

            rowStride0 = planes[0].getRowStride();
            rowStride1 = planes[1].getRowStride();
            rowStride2 = planes[2].getRowStride();

            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = planes[1].getPixelStride();
            pixelStride2 = planes[2].getPixelStride();

            // Taken from the Image, so the color settings are reported only if the image is
            // YUV_420_888.
            pixelFormat = image.getFormat();
        } else if (planes != null && planes.length == 1) {
            width = image.getWidth();
            height = image.getHeight();
            cameraOrientation = orientation.getCameraOrientation();
            faceOrientation = orientation.getFaceOrientation();
            requireMirroring = orientation.isRequireMirroring();

            plane0 = planes[0].getBuffer();
            plane1 = null;
            plane2 = null;

            rowStride0 = planes[0].getRowStride();
            rowStride1 = 0;
            rowStride2 = 0;

            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = 0;
            pixelStride2 = 0;

            pixelFormat = image.getFormat();
        } else {
            throw new IllegalArgumentException("Invalid image");
        }
    }

    public FullImageData(Image image, Orientation orientation, ImageReleaser imageReleaser) {
        this(image, orientation);
        // Set after delegating because the base Image constructor has no releaser parameter.
        this.imageReleaser = imageReleaser;
    }

    public FullImageData(Image image,
                         Orientation orientation,
                         ImageReleaser imageReleaser,
                         ColorRange colorRange,
                         ColorStd colorStd) {
        this(image, orientation, imageReleaser);
        this.colorRange = colorRange;
        this.colorStd = colorStd;
    }

    public FullImageData(Size size,
                         Buffer plane0,
                         Buffer plane1,
                         Buffer plane2,
                         int rowStride0, int rowStride1, int rowStride2,
                         int pixelStride0, int pixelStride1, int pixelStride2,
                         Orientation orientation) {
        width = size.getWidth();
        height = size.getHeight();

        // Planes passed directly are treated as YUV_420_888
        pixelFormat = ImageFormat.YUV_420_888;

        // Buffers and strides are stored without checks, so callers must pass values that actually
        // describe the buffers.
        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;

        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;

        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;

        cameraOrientation = orientation.getCameraOrientation();
        faceOrientation = orientation.getFaceOrientation();
        requireMirroring = orientation.isRequireMirroring();
    }

    public FullImageData(Size size,
                         Buffer plane0,
                         Buffer plane1,
                         Buffer plane2,
                         int rowStride0, int rowStride1, int rowStride2,
                         int pixelStride0, int pixelStride1, int pixelStride2,
                         Orientation orientation,
                         ImageReleaser imageReleaser) {
        this(size, plane0, plane1, plane2,
                rowStride0, rowStride1, rowStride2,
                pixelStride0, pixelStride1, pixelStride2,
                orientation);

        this.imageReleaser = imageReleaser;
    }

    public FullImageData(Size size,
                         Buffer plane0,
                         Buffer plane1,
                         Buffer plane2,
                         int rowStride0,
                         int rowStride1,
                         int rowStride2,
                         int pixelStride0,
                         int pixelStride1,
                         int pixelStride2,
                         Orientation orientation,
                         ImageReleaser imageReleaser,
                         ColorRange colorRange,
                         ColorStd colorStd) {
        this(size, plane0, plane1, plane2,
                rowStride0, rowStride1, rowStride2,
                pixelStride0, pixelStride1, pixelStride2,
                orientation, imageReleaser);

        this.colorRange = colorRange;
        this.colorStd = colorStd;
    }

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        // Any other config, for example RGB_565, reaches the else branch and throws.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            cameraOrientation = orientation.getCameraOrientation();
            faceOrientation = orientation.getFaceOrientation();
            requireMirroring = orientation.isRequireMirroring();

            // Sized as height times row bytes so the padding at each row end fits; for example, a
            // 100x50 bitmap with 416 row bytes gets a 20800-byte buffer.
            plane0 = ByteBuffer.allocateDirect(height * bitmap.getRowBytes());
            // copyPixelsToBuffer copies the pixels into the direct buffer, so later changes to the
            // bitmap do not reach this frame.
            bitmap.copyPixelsToBuffer(plane0);
            plane1 = null;
            plane2 = null;

            // Note: rowBytes is used because width maybe not equal to rowBytes / bytesPerPixel.
            // From docs: getRowBytes: Returns the number of bytes between rows in the bitmap's pixels.
            // Note that this value may be different from `width() * bytesPerPixel()` because of
            // padding at the end of rows (for alignment or efficiency).
            rowStride0 = bitmap.getRowBytes();
            rowStride1 = 0;
            rowStride2 = 0;

            // Four bytes per ARGB_8888 pixel.
            pixelStride0 = 4;
            pixelStride1 = 0;
            pixelStride2 = 0;

            // RGBA_8888 differs from ImageFormat.YUV_420_888, so getColorRange and getColorStd
            // return null for this frame.
            pixelFormat = android.graphics.PixelFormat.RGBA_8888;
        } else {
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }
    }

    /**
     * Callers must supply 4-byte pixels laid out with rowBytes bytes per row, because neither the
     * format nor the buffer size is checked and the buffer is stored as given.
     */
    public FullImageData(Buffer buffer, Size size, int rowBytes, Orientation orientation) {
        width = size.getWidth();
        height = size.getHeight();

        cameraOrientation = orientation.getCameraOrientation();
        faceOrientation = orientation.getFaceOrientation();
        requireMirroring = orientation.isRequireMirroring();

        plane0 = buffer;
        plane1 = null;
        plane2 = null;

        // Note: rowBytes is used because width maybe not equal to rowBytes / bytesPerPixel.
        // From docs: getRowBytes: Returns the number of bytes between rows in the bitmap's pixels.
        // Note that this value may be different from `width() * bytesPerPixel()` because of
        // padding at the end of rows (for alignment or efficiency).
        rowStride0 = rowBytes;
        rowStride1 = 0;
        rowStride2 = 0;

        pixelStride0 = 4;
        pixelStride1 = 0;
        pixelStride2 = 0;

        // Same format as the bitmap path, so getColorRange and getColorStd return null for these
        // frames.
        pixelFormat = android.graphics.PixelFormat.RGBA_8888;
    }

    public void setImageReleaser(ImageReleaser imageReleaser) {
        this.imageReleaser = imageReleaser;
    }

    /**
     * Builds a new Size from the stored width and height on each call.
     */
    public Size getSize() {
        return new Size(width, height);
    }

    public Orientation getOrientation() {
        // Rebuilds an Orientation on each call; the arguments follow the constructor's order of
        // camera, mirroring, face.
        return new Orientation(cameraOrientation, requireMirroring, faceOrientation);
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    @Nullable
    public ColorRange getColorRange() {
        // Any format other than YUV_420_888, such as the RGBA frames from the bitmap and buffer
        // paths, yields null even though colorRange still holds a value.
        return getPixelFormat() == ImageFormat.YUV_420_888 ? colorRange : null;
    }

    @Nullable
    public ColorStd getColorStd() {
        return getPixelFormat() == ImageFormat.YUV_420_888 ? colorStd : null;
    }

    /**
     * Immutable bundle of camera orientation, mirroring flag and face orientation, which each
     * FullImageData constructor unpacks into its own fields.
     */
    @Keep
    public static class Orientation {
        private final CameraOrientation mCameraOrientation;
        private final boolean mRequireMirroring;
        private final int mFaceOrientation;

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            mCameraOrientation = cameraOrientation;
            mRequireMirroring = requireMirroring;
            mFaceOrientation = faceOrientation;
        }

        public Orientation(CameraOrientation cameraOrientation) {
            // Defaults to no mirroring and a face orientation of 0.
            this(cameraOrientation, false, 0);
        }

        public Orientation() {
            // DEG_0 with no mirroring and a face orientation of 0.
            this(CameraOrientation.DEG_0, false, 0);
        }

        public CameraOrientation getCameraOrientation() {
            return mCameraOrientation;
        }

        public boolean isRequireMirroring() {
            return mRequireMirroring;
        }

        public int getFaceOrientation() {
            return mFaceOrientation;
        }
    }
}
