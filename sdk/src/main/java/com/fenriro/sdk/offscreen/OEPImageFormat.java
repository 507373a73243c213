package com.fenriro.sdk.offscreen;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.FullImageData;

/**
 * Pixel layout of a processed frame: packed RGBA, or I420 (Y, U and V planes, chroma halved in
 * both directions) with the colour standard and range of the RGB to YUV conversion.
 */
@Keep
@Deprecated
public enum OEPImageFormat {
    RGBA,
    I420_BT601_FULL,
    I420_BT601_VIDEO,
    I420_BT709_FULL,
    I420_BT709_VIDEO;

    public boolean isI420() {
        return this != RGBA;
    }

    public boolean isRGBA() {
        return this == RGBA;
    }

    public int getPlanesCount() {
        return isI420() ? 3 : 1;
    }

    /**
     * Bytes from one sample to the next within each plane: 4 for RGBA, 1 for every I420 plane.
     * Returns a new array on each call.
     */
    @NonNull
    public int[] getPixelStrides() {
        return isI420() ? new int[]{1, 1, 1} : new int[]{4};
    }

    /**
     * YUV_420_888 (as a camera gives it, BT.601 full range) gives I420_BT601_FULL and RGBA_8888
     * gives RGBA; any other format throws IllegalArgumentException.
     */
    @NonNull
    public static OEPImageFormat makeFromImageFormat(int imageFormat) {
        switch (imageFormat) {
            case ImageFormat.YUV_420_888:
                return I420_BT601_FULL;
            case PixelFormat.RGBA_8888:
                return RGBA;
            default:
                throw new IllegalArgumentException("Unsupported image format = " + imageFormat);
        }
    }

    /**
     * YUV frames keep their colour standard and range; RGBA frames give RGBA.
     */
    @NonNull
    public static OEPImageFormat makeFromFullImageData(@NonNull FullImageData fid) {
        if (fid.getPixelFormat() != ImageFormat.YUV_420_888) {
            return makeFromImageFormat(fid.getPixelFormat());
        }
        final boolean isVideoRange = fid.getColorRange() == ColorRange.VIDEO;
        if (fid.getColorStd() == ColorStd.BT709) {
            return isVideoRange ? I420_BT709_VIDEO : I420_BT709_FULL;
        }
        return isVideoRange ? I420_BT601_VIDEO : I420_BT601_FULL;
    }
}
