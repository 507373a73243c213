package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/**
 * Width and height in pixels, as the engine reports an effect or surface size.
 */
@Keep
public final class Size {

    final int width;

    final int height;

    public Size(int width,
                int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        return "Size{" +
                "width=" + width + "," +
                "height=" + height +
                "}";
    }

}
