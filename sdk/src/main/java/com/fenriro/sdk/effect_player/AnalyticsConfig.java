/*
 * Immutable holder for three analytics settings: a frame count, a delay tied to recording with a
 * face, and an output path. The constructor stores them as given, and toString prints all three
 * for logging.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

public final class AnalyticsConfig {

    final int framesCount;
    final int delayForRecordWithFace;
    final String outputPath;

    /**
     * Values are stored without checks, so zero or negative counts and delays pass through
     * unchanged.
     */
    public AnalyticsConfig(final int framesCount, final int delayForRecordWithFace, @NonNull final String outputPath) {
        this.framesCount = framesCount;
        this.delayForRecordWithFace = delayForRecordWithFace;
        this.outputPath = outputPath;
    }

    public int getFramesCount() {
        return framesCount;
    }

    public int getDelayForRecordWithFace() {
        return delayForRecordWithFace;
    }

    @NonNull
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public String toString() {
        return "AnalyticsConfig{" +
                "framesCount=" + framesCount +
                ",delayForRecordWithFace=" + delayForRecordWithFace +
                ",outputPath=" + outputPath +
                "}";
    }

}
