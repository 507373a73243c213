package com.fenriro.sdk.utils;

import androidx.annotation.Keep;

/** Receives the engine's log records (UtilityManager.setLogRecordCallback). */
@Keep
public interface LogRecordCallback {
}
