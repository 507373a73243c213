package com.fenriro.sdk.internal.camera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Helper class encapsulating all logic to heuristically select
 * the best format for camera previews and handling devices.
 */
public class CameraFormatHelper {
    /**
     * Samsung always gets YUV_420_888. Otherwise the last saved format is used if it is RGBA_8888
     * or YUV_420_888, and anything else falls back to RGBA_8888 without clearing the saved value.
     */
    public static int getPreferablePreviewFormat(@NonNull Context context) {
        // Samsung devices always use YUV_420_888
        if (isBrand("samsung"))
            return ImageFormat.YUV_420_888;

        // Read previously previewing format if any
        int format = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(getPreviewFormatKey(context), PixelFormat.RGBA_8888);

        // At this point we only accept RGBA_8888 and YUV_420_888 formats
        switch (format) {
        case ImageFormat.YUV_420_888:
        case PixelFormat.RGBA_8888:
            break;

            // In any "undefined" case we try RGBA_8888 first
        default:
            format = PixelFormat.RGBA_8888;
            break;
        }

        return format;
    }

    /**
     * The key includes the app version code and the OS SDK level, so an app update or OS upgrade
     * starts again from RGBA_8888.
     */
    public static void savePreferablePreviewFormat(@NonNull Context context, int format) {
        String key = getPreviewFormatKey(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key, format)
                .apply();
    }

    /**
     * Checks using Build.* classes
     * if current model contains a given string (case insensitive!).
     *
     * @param word
     *            vendor or brand
     *
     * @return true if model matches, false otherwise
     */
    private static boolean isBrand(@NonNull String word) {
        final String manufacturer = Build.MANUFACTURER;
        final String brand = Build.BRAND;
        // Lower-casing with a fixed English locale keeps matching stable under locales with
        // different case rules. The word must already be lower case.
        final boolean manufacturerMatch = (manufacturer != null) && (manufacturer.toLowerCase(Locale.ENGLISH).contains(word));
        final boolean brandMatch = (brand != null) && (brand.toLowerCase(Locale.ENGLISH).contains(word));
        return manufacturerMatch || brandMatch;
    }

    /**
     * Build key to maintain our preferable preview image format
     * globally.
     */
    @NonNull
    private static String getPreviewFormatKey(@NonNull Context context) {
        // For example, version code 42 on SDK 33 gives the key CAMERA.FORMAT.2a.21. A failed
        // package lookup makes the code 0.
        final long versionCode = getVersionCode(context);

        // Construct hex strings of version code and SDK version
        // to build the key.
        return "CAMERA.FORMAT." + Long.toHexString(versionCode) + "." + Long.toHexString(Build.VERSION.SDK_INT);
    }

    /**
     * Gets the application version code.
     *
     * @return version code or 0
     */
    private static long getVersionCode(@NonNull Context context) {
        long versionCode = 0L;

        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from API 28, and older levels have just the int
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                versionCode = pi.getLongVersionCode();
            else
                versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException ex) {
            // Version code stays 0
        }

        return versionCode;
    }

    /**
     * Returns string describing of image format camera session was requested with.
     */
    @NonNull
    public static String decodePreviewFormat(int format) {
        // Only the two formats this helper selects get names, and any other value is printed as
        // its raw integer.
        switch (format) {
        case PixelFormat.RGBA_8888:
            return "PixelFormatType.RGBA_8888";

        case ImageFormat.YUV_420_888:
            return "ImageFormat.YUV_420_888";

        default:
            return "UnknownFormat[" + format + "]";

        }
    }
}
