package com.fenriro.sdk.encoding.sync;

import androidx.annotation.Keep;

/**
 * Keeps the audio written from outside in step with the video frames: for each frame the render
 * thread marks the encoding started, writes the frame's audio, marks it encoded and waits until
 * the encoder is ready for the next frame.
 */
@Keep
public interface IEncoderSync {

    /**
     * The encoder can take the next frame.
     */
    void setEncoderReady();

    /**
     * A frame goes to the encoder; the encoder and the frame's audio are not done yet.
     */
    void setEncodingStarted();

    /**
     * The audio up to the frame's time is written.
     */
    void setAudioEncoded();

    /**
     * Blocks until the frame's audio is written and the encoder is ready.
     */
    void waitForEncodingReady();
}
