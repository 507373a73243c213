/*
 * Source-retention IntDef grouping the int codes 0 to 3 that report debug video recording
 * outcomes. Lint checks annotated ints, but nothing is kept at runtime.
 */
package com.fenriro.sdk.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        DebugVideoState.STARTED_OK,
        DebugVideoState.START_ERROR,
        DebugVideoState.ALREADY_RECORDING,
        DebugVideoState.DONE_OK
})
@Retention(RetentionPolicy.SOURCE)
public @interface DebugVideoState {
    int STARTED_OK = 0;
    int START_ERROR = 1;
    int ALREADY_RECORDING = 2;
    int DONE_OK = 3;
}
