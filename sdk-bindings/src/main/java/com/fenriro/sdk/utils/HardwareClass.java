package com.fenriro.sdk.utils;

import androidx.annotation.Keep;

/** Performance class of the device (UtilityManager.getHardwareClass). */
@Keep
public enum HardwareClass {
    LOW,
    MEDIUM,
    HIGH
}
