/*
 * Three size tiers, each holding a fixed maximum Size. getForHardwareClass picks a tier from a
 * HardwareClass.
 */
package com.fenriro.sdk.entity;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.utils.HardwareClass;

public enum PreferredSize {
    /**
     * LOW lists the larger dimension first (640 by 360), while MEDIUM and HIGH list the smaller
     * one first.
     */
    LOW(new Size(640, 360)),
    MEDIUM(new Size(720, 1280)),
    HIGH(new Size(1080, 1920));

    @NonNull
    private final Size maxSize;

    @NonNull
    public static PreferredSize getForHardwareClass(@NonNull HardwareClass hc) {
        switch (hc) {
            case LOW:
                return PreferredSize.LOW;
            case HIGH:
                return PreferredSize.HIGH;
            // Any hardware class other than LOW or HIGH falls back to MEDIUM.
            default:
                return PreferredSize.MEDIUM;
        }
    }

    PreferredSize(@NonNull Size maxSize) {
        this.maxSize = maxSize;
    }

    @NonNull
    public Size getMaxSize() {
        return maxSize;
    }
}
