/*
 * Immutable value that pairs a recorded video's length with its file path, plus a toString for
 * logging.
 */
package com.fenriro.sdk.entity;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The recorded video information
 */
public final class RecordedVideoInfo {

    /**
     * The recorded video length
     */
    private final long recordedLength;

    /**
     * The path of recorded video
     */
    @NonNull
    private final String filePath;

    public RecordedVideoInfo(long recordedLength, @NonNull String filePath) {
        this.recordedLength = recordedLength;
        this.filePath = filePath;
    }

    public final long getRecordedLength() {
        return recordedLength;
    }

    @NonNull
    public final String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale; for example,
        // length 5000 and path a.mp4 print as RecordedVideoInfo {filePath = a.mp4, recordedLength
        // = 5000} .
        return String.format(Locale.ENGLISH,
                "RecordedVideoInfo {filePath = %s, recordedLength = %d} ",
                filePath, recordedLength);
    }

}
