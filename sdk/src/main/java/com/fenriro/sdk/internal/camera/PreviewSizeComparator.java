package com.fenriro.sdk.internal.camera;

import android.util.Size;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * Preview size comparator.
 */
public final class PreviewSizeComparator implements Comparator<Size> {

    /**
     * Compares preview sizes by their area.
     *
     * @param size1 - current size object.
     * @param size2 - size object from list.
     *
     * @return <code>0</code> if objects the same;
     *         <code>1</code> if {@code size1} is greater than {@code size2};
     *         <code>-1</code> if {@code size2} is greater than {@code size1};
     */
    @Override
    public int compare(@NonNull Size size1, @NonNull Size size2) {
        int result;

        // Areas are computed as long so width times height cannot overflow int. The sign is
        // reduced to -1, 0 or 1 rather than cast back. Equal areas, such as 640x480 and 480x640,
        // compare as 0.
        long area1 = (long) size1.getWidth() * size1.getHeight();
        long area2 = (long) size2.getWidth() * size2.getHeight();

        long compareResult = area1 - area2;
        if (compareResult == 0) {
            result = 0;
        } else if (compareResult > 0) {
            result = 1;
        } else {
            result = -1;
        }

        return result;
    }
}
