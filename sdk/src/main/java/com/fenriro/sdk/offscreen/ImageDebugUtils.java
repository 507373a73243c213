/*
 * Renders a raw frame buffer into an ARGB bitmap, draws key/value text on it in red, and writes it
 * as a JPEG into the app's external files directory. The first overload builds the file name from
 * a zero-padded frame number and takes the text from the orientation's parameters. The second
 * overload does the pixel conversion, the drawing and the file write. RGBA buffers are copied as
 * they are, while I420 buffers contribute only their luma plane.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Deprecated
public final class ImageDebugUtils {
    private ImageDebugUtils() { }

    public static void saveImageDetailed(@NonNull final Context context, @NonNull final OEPImageFormat oepFormat, @NonNull final ByteBuffer buffer,
                                         int sx, int sy, int stride, @NonNull final String fileName, int num, @Nullable final ImageOrientation orientation)  {
        // The frame number is zero-padded to four digits, so num 7 with fileName "a.jpg" gives
        // "0007a.jpg"; numbers above 9999 keep all their digits.
        final String numStr = String.format(Locale.ENGLISH, "%04d", num);
        // A null orientation gives an empty map, so no text is drawn but the image is still saved.
        final Map<String, String> info = (orientation != null) ? orientation.getParams() : new LinkedHashMap<>();
        saveImageDetailed(context, oepFormat, buffer, sx, sy, stride, numStr + fileName, info);
    }

    public static void saveImageDetailed(@NonNull final Context context, @NonNull final OEPImageFormat oepFormat, @NonNull final ByteBuffer buffer,
                                         int sx, int sy, int stride, @NonNull final String fileName, @Nullable final Map<String, String> info)  {
        final File file = new File(context.getExternalFilesDir(null), fileName);

        Bitmap bitmap= Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);

        // A format that is neither RGBA nor I420 leaves the bitmap as it was created, so only the
        // text ends up in the file.
        if (oepFormat.isRGBA()) {
            // The copy reads from the buffer's current position, so the buffer is rewound to start
            // at byte 0; it needs at least sx*sy*4 bytes remaining.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        } else if (oepFormat.isI420()) {
            // only the luma plane is rendered, as grayscale
            final IntBuffer intBuffer = ByteBuffer.allocateDirect(sx * sy * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            for (int y = 0; y < sy; y++) {
                // Each source row starts at stride*y, which skips row padding; with stride 640,
                // row 2 starts at byte 1280 even if sx is smaller.
                buffer.position(stride * y);
                for (int x = 0; x < sx; x++) {
                    // The mask turns the signed byte into a luma value from 0 to 255.
                    final int pixelChannel = buffer.get() & 0xFF;
                    intBuffer.position(y * sx + x);
                    // Equal red, green and blue give a gray of that brightness at full opacity.
                    intBuffer.put(Color.argb(255, pixelChannel, pixelChannel, pixelChannel));
                }
            }
            // The loop leaves the position at the end, and the bitmap copy reads from the current
            // position.
            intBuffer.rewind();
            bitmap.copyPixelsFromBuffer(intBuffer);
        }
        if (info != null) {
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(50);
            int p = 0;
            for (Map.Entry<String, String> e : info.entrySet()) {
                // Lines start at x 50 and baseline 100 and step down 50 pixels each, so the third
                // entry sits at baseline 200, in the map's iteration order.
                canvas.drawText(e.getKey() + " = " + e.getValue(), 50, 100 + (p++) * 50, paint);
            }
        }

        // An existing file with this name is overwritten; write errors are only logged, so the
        // caller never sees a failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("OEP_DEBUG9", " Save E = " + e.getMessage());
        }
        // Frees the pixel memory once the JPEG is written; the bitmap is not used afterwards.
        bitmap.recycle();
    }
}
