package com.fenriro.sdk.entity;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * A watermark drawn over the recorded video: its image and where it sits.
 */
public final class WatermarkInfo {

    /**
     * The image, an ARGB_8888 bitmap, drawn with its alpha.
     */
    @NonNull
    private final Bitmap watermark;

    /**
     * Where the image sits, as fractions of the video size: (0, 0) is the top-left corner and
     * (1, 1) the bottom-right one. For example (0.75, 0.9, 0.95, 0.95) puts it in the bottom-right
     * corner, a fifth of the video wide.
     */
    @NonNull
    private final RectF position;

    public WatermarkInfo(@NonNull Bitmap watermark, @NonNull RectF position) {
        this.watermark = watermark;
        this.position = position;
    }

    @NonNull
    public Bitmap getWatermark() {
        return watermark;
    }

    @NonNull
    public RectF getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "WatermarkInfo{" +
                "watermark=" + watermark + "," +
                "position=" + position +
                "}";
    }
}
