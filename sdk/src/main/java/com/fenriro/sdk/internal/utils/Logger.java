package com.fenriro.sdk.internal.utils;

import android.util.Log;

/**
 * SDK-wide log helper over {@link Log}. Every message goes out under the one SDK tag.
 */
public final class Logger {

    private static final String TAG = "FenriroSdk";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void wtf(Throwable tr) {
        Log.wtf(TAG, tr);
    }

    public static void wtf(String msg, Throwable tr) {
        Log.wtf(TAG, msg, tr);
    }
}
