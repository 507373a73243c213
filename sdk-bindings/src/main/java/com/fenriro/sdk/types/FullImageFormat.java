package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Size and rotation of a frame's full image. Width and height are those of the image as stored,
 * before the rotation is applied.
 */
@Keep
public final class FullImageFormat {

    final int width;

    final int height;

    @NonNull
    final Rotation orientation;

    public FullImageFormat(int width,
                           int height,
                           @NonNull Rotation orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @NonNull
    public Rotation getOrientation() {
        return this.orientation;
    }

    @Override
    public String toString() {
        return "FullImageFormat{" +
                "width=" + width + "," +
                "height=" + height + "," +
                "orientation=" + orientation +
                "}";
    }

}
