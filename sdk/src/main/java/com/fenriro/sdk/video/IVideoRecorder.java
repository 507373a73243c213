package com.fenriro.sdk.video;

import java.io.File;

/**
 * Video recorder. Allows to record video into a file.
 */
public interface IVideoRecorder {

    /**
     * Start recording video into a file.
     *
     * @param outputFile file to save video to.
     */
    void startRecording(File outputFile);

    /**
     * @param outputFile file to save video to.
     * @param provider   audio data provider for video file
     */
    void startRecording(File outputFile, IAudioDataProvider provider);

    /**
     * Pause video recording.
     */
    void pauseRecording();

    /**
     * Resume paused recording.
     */
    void resumeRecording();

    /**
     * Stop recording the current video.
     */
    void stopRecording();

    /**
     * Graceful version of {@link #stopRecording()} which allows to wait until recording is finished.
     */
    void stopRecordingAndWaitForFinish();

    /**
     * Return current video recording state.
     *
     * @return video recording state.
     */
    RecordingState getRecordingState();
}
