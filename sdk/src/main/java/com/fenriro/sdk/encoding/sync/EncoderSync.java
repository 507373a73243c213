package com.fenriro.sdk.encoding.sync;

import androidx.annotation.Keep;

/**
 * {@link IEncoderSync} on this object's monitor.
 */
@Keep
public class EncoderSync implements IEncoderSync {

    private boolean mEncoderReady = false;

    /**
     * True until the first frame starts, so only the encoder is waited for then.
     */
    private boolean mAudioEncoded = true;

    @Override
    public synchronized void setEncoderReady() {
        mEncoderReady = true;
        notifyAll();
    }

    @Override
    public synchronized void setEncodingStarted() {
        mEncoderReady = false;
        mAudioEncoded = false;
    }

    @Override
    public synchronized void setAudioEncoded() {
        mAudioEncoded = true;
        notifyAll();
    }

    /**
     * An interrupt ends the wait early and is kept on the thread.
     */
    @Override
    public synchronized void waitForEncodingReady() {
        while (!mEncoderReady || !mAudioEncoded) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
