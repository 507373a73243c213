/*
 * Converts a frame buffer in RGBA format with 8 bits per component into an ARGB_8888 Bitmap, and
 * throws for any other format. Tightly packed rows are copied in one call. Padded rows are first
 * compacted one by one into a direct buffer, since copyPixelsFromBuffer reads the pixels as
 * contiguous rows.
 */
package com.fenriro.sdk.internal.utils;

import android.graphics.Bitmap;

import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;

import java.nio.ByteBuffer;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap createBitmap(FramePixelBuffer framePixelBuffer) {
        if (framePixelBuffer.getFormat() == FramePixelBufferFormat.BPC8_RGBA) {
            Bitmap bitmap = Bitmap.createBitmap(framePixelBuffer.getWidth(), framePixelBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            // Rows are packed when the stride equals width times components; for example, 100
            // pixels of 4 components each gives 400 bytes per row.
            if (framePixelBuffer.getBytesPerRow() == (framePixelBuffer.getWidth() * framePixelBuffer.getFormat().getPixelComponents())) {
                bitmap.copyPixelsFromBuffer(framePixelBuffer.getBuffer());
            } else {
                // Rows are padded: copy each row without its padding
                ByteBuffer finalBuffer = ByteBuffer.allocateDirect(framePixelBuffer.getBuffer().capacity());
                for (int i = 0; i < framePixelBuffer.getHeight(); i++) {
                    // Reads through a duplicate, so direct buffers such as FrameOutput's work too;
                    // with width 100 and stride 416, each row copies 400 bytes from i * 416.
                    final ByteBuffer row = framePixelBuffer.getBuffer().duplicate();
                    row.position(i * framePixelBuffer.getBytesPerRow());
                    row.limit(row.position() + framePixelBuffer.getWidth() * framePixelBuffer.getBytesPerPixel());
                    finalBuffer.put(row);
                }
                // The puts left the position at the end of the copied data, so rewinding lets
                // copyPixelsFromBuffer start at the first pixel.
                finalBuffer.rewind();
                bitmap.copyPixelsFromBuffer(finalBuffer);
            }
            return bitmap;
        } else {
            throw new RuntimeException("Only BPC8_RGBA format supported.");
        }
    }
}
