package com.fenriro.sdk.utils;

import androidx.annotation.Keep;

/** Log severity level (UtilityManager.setLogLevel, setLogRecordCallback). */
@Keep
public enum SeverityLevel {
}
