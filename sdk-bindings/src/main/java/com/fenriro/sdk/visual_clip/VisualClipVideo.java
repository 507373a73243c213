/*
 * Immutable value describing one input to VisualClip.process: a video path plus a start position
 * and a duration. The fields are set once in the constructor and exposed through getters.
 */
package com.fenriro.sdk.visual_clip;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Describes how visual clip should be created.
 */
@Keep
public final class VisualClipVideo {

    /**
     * Package-private and final, so code in this package can read them directly, and they cannot
     * change after construction.
     */
    final String path;
    final float startPosition;
    final float duration;

    public VisualClipVideo(@NonNull String path, float startPosition, float duration) {
        this.path = path;
        this.startPosition = startPosition;
        this.duration = duration;
    }

    /**
     * Path to the video.
     */
    @NonNull
    public String getPath() {
        return path;
    }

    /**
     * Start position on video.
     */
    public float getStartPosition() {
        return startPosition;
    }

    /**
     * Duration.
     */
    public float getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // For example, path a.mp4, start 1.5 and duration 2.0 give
        // VisualClipVideo{path=a.mp4,startPosition=1.5,duration=2.0}.
        return "VisualClipVideo{" +
                "path=" + path +
                ",startPosition=" + startPosition +
                ",duration=" + duration +
                "}";
    }
}
