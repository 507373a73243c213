package com.fenriro.sdk.video;

/**
 * State of a video recording.
 */
public enum RecordingState {
    STOPPED,
    IN_PROGRESS,
    PAUSED
}
