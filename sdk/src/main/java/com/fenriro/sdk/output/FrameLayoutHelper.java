/*
 * Computes where an input frame lands, scaled and centred, inside an output area, returned as a
 * Rect in bottom-up coordinates.
 */
package com.fenriro.sdk.output;

import android.graphics.Rect;
import android.util.Size;

public final class FrameLayoutHelper
{
    private FrameLayoutHelper() {
    }

    public static Rect calculateFrameLayout(final Size outputSize, final Size inputSize, final ContentMode contentMode) {
        final float scaleW = (float) outputSize.getWidth() / inputSize.getWidth();
        final float scaleH = (float) outputSize.getHeight() / inputSize.getHeight();

        float scale;
        // ASPECT_FILL takes the larger scale and may overflow the output, while any other mode
        // fits inside it. Output 1920x1080 and input 1280x960 give scales 1.5 or 1.125, so
        // Rect(0,1260,1920,-180) or Rect(240,1080,1680,0).
        if (contentMode == ContentMode.ASPECT_FILL)
            scale = Math.max(scaleW, scaleH);
        else
            scale = Math.min(scaleW, scaleH);

        final int scaledWidth = (int)(inputSize.getWidth() * scale);
        final int scaledHeight = (int)(inputSize.getHeight() * scale);

        int offsetX = (outputSize.getWidth() - scaledWidth) / 2;
        int offsetY = (outputSize.getHeight() - scaledHeight) / 2;

        // Top is above bottom (bottom-up coordinates)
        return new Rect(offsetX, offsetY + scaledHeight, offsetX + scaledWidth, offsetY);
    }
}
