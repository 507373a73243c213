package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fenriro.sdk.encoding.MediaMuxerWrapperExternalAudio;
import com.fenriro.sdk.encoding.sync.EncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.internal.encoding.RecordingParams;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.player.VerifyCloseable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * This class provides functionality for writing video to a file. One should call all basic methods
 * and set all required parameters before starting recording.
 */
public class VideoFileRecorder extends VerifyCloseable implements IVideoRecorder {

    /** Recording state changed listener */
    public interface IRecordingStateChangedListener {

        void onStateChanged(RecordingState state);
    }

    /** Current recording state */
    private RecordingState mRecordingState = RecordingState.STOPPED;

    /** Time when recording was paused */
    private long mRecordPauseTimeStamp;

    /** Audio data provider */
    private IAudioDataProvider mAudioDataProvider;

    /**
     * Total time spent in pause. This time is excluded from the presentation timestamps.
     */
    private long mRecordSkipTime;

    /** Output video */
    private File mOutputFile;

    /** Muxer */
    private MediaMuxerWrapper mMuxer;

    /** The rendering surface for muxer */
    private WindowSurface mFrameRenderingSurface;

    /** Recording state changed listener */
    private IRecordingStateChangedListener mRecordingStateChangedListener;

    /** Audio encoder sync */
    private EncoderSync mEncoderSync = null;

    /** Audio data */
    private LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> mAudioData = null;

    /** Need to start video encoding */
    private boolean mNeedToStartRecording = false;

    /** Record audio */
    private boolean mRecordAudio = false;

    /**
     * Default constructor
     */
    public VideoFileRecorder() {
        this("VideoFileRecorder");
    }

    /**
     * Protected constructor
     *
     * @param tag Tag
     */
    protected VideoFileRecorder(String tag) {
        super(tag);
    }

    /**
     * Invoke the recording state changed listener
     */
    private void onRecordingStateChanged() {
        IRecordingStateChangedListener listener;
        if ((listener = mRecordingStateChangedListener) != null) {
            listener.onStateChanged(mRecordingState);
        }
    }

    /**
     * Prepare video recorder
     */
    private void prepareVideoRecorder(Size vSize) {
        try {
            // Pause bookkeeping starts fresh for each recording, so earlier pauses do not shift
            // the new timestamps.
            mRecordSkipTime = 0;
            mRecordPauseTimeStamp = 0;

            MediaFormat videoMediaFormat = RecordingParams.getVideoFormat(vSize.getWidth(), vSize.getHeight());
            MediaMuxerWrapper muxer;

            // External audio is used only when the provider gives both a format and a data queue.
            // Otherwise the microphone flag picks 1 or 0 for the plain muxer.
            boolean externalAudio = mAudioDataProvider != null && mAudioDataProvider.getAudioFormat() != null && mAudioDataProvider.getAudioData() != null;
            if (externalAudio) {
                mEncoderSync = new EncoderSync();
                muxer = new MediaMuxerWrapperExternalAudio(
                        null,
                        null,
                        mOutputFile.getPath(),
                        mEncoderSync,
                        0,
                        1.0f,
                        vSize.getWidth(),
                        vSize.getHeight(),
                        videoMediaFormat,
                        mAudioDataProvider.getAudioFormat());
                mAudioData = mAudioDataProvider.getAudioData();
            } else {
                mEncoderSync = null;
                muxer = new MediaMuxerWrapper(
                        null,
                        null,
                        mOutputFile.getPath(),
                        mRecordAudio ? 1 : 0,
                        null,
                        0,
                        1.0f,
                        vSize.getWidth(),
                        vSize.getHeight(),
                        videoMediaFormat,
                        null);
                mAudioData = null;
            }
            muxer.prepare();
            // mMuxer is set only after prepare succeeds. On IOException the recording is stopped,
            // so the listeners see that nothing is recorded, and initializeMuxerAndSurface logs
            // that the muxer is missing.
            mMuxer = muxer;
        } catch (IOException e) {
            Log.e(mTag, e.getMessage());
            stopRecording();
        }
    }

    /**
     * Specify whether audio should be recorded from microphone. The value is applied when the
     * muxer is prepared.
     *
     * @param recordFromMic {@code true} if record, {@code false} otherwise.
     */
    public void recordAudioFromMicrophone(boolean recordFromMic) {
        mRecordAudio = recordFromMic;
    }

    /**
     * Set the recording state changed listener
     *
     * @param listener Listener
     */
    protected void setRecordingStateChangedListener(IRecordingStateChangedListener listener) {
        mRecordingStateChangedListener = listener;
    }

    /**
     * Start writing video to a file. One should set all required parameters before.
     *
     * @param outputFile recording output file
     */
    @CallSuper
    @Override
    public void startRecording(File outputFile) {
        startRecording(outputFile, null);
    }

    /**
     * Start writing video to a file, and audio data (if not null) through the audio data provider. One should set
     * all required parameters before.
     *
     * @param outputFile              recording output file
     * @param audioDataProvider       sound provider, set {@code null} to use the microphone setting
     */
    @CallSuper
    @Override
    public synchronized void startRecording(File outputFile, IAudioDataProvider audioDataProvider) {
        // A new recording can begin only from STOPPED. The muxer is not built here;
        // initializeMuxerAndSurface creates it later, and the first frame after that starts it.
        if (mRecordingState == RecordingState.STOPPED) {
            mNeedToStartRecording = true;
            mOutputFile = outputFile;
            mRecordingState = RecordingState.IN_PROGRESS;
            mAudioDataProvider = audioDataProvider;
            onRecordingStateChanged();
        } else {
            Log.w(mTag, "Recording is already in progress");
        }
    }

    /**
     * Pause recording
     */
    @CallSuper
    @Override
    public synchronized void pauseRecording() {
        RecordingState state;
        // The pause instant is kept so that resumeRecording can add the paused span to
        // mRecordSkipTime.
        if ((state = getRecordingState()) ==  RecordingState.STOPPED) {
            Log.w(mTag, "Recording is not started");
        } else if (state == RecordingState.IN_PROGRESS) {
            // The muxer is made on the first frame, so there is none to pause before it.
            if (mMuxer != null) {
                mMuxer.setPause(true);
            }
            mRecordingState = RecordingState.PAUSED;
            onRecordingStateChanged();
            mRecordPauseTimeStamp = System.nanoTime();
        } else {
            Log.w(mTag, "Recording is already paused");
        }
    }

    /**
     * Resume video recording
     */
    @CallSuper
    @Override
    public synchronized void resumeRecording() {
        RecordingState state;
        if ((state = getRecordingState()) == RecordingState.STOPPED) {
            Log.w(mTag, "Recording is not started");
        } else if (state == RecordingState.PAUSED) {
            // The muxer is made on the first frame, so there is none to resume before it.
            if (mMuxer != null) {
                mMuxer.setPause(false);
            }
            mRecordingState = RecordingState.IN_PROGRESS;
            onRecordingStateChanged();
            // The whole paused span is added to the skip time. For example, pausing at 2 s and
            // resuming at 5 s adds 3 s, so a frame captured at 6 s gets a timestamp of 3 s.
            mRecordSkipTime += (System.nanoTime() - mRecordPauseTimeStamp);
        } else {
            Log.w(mTag, "Recording is not paused");
        }
    }

    /**
     * Stop writing video to file
     */
    @CallSuper
    @Override
    public synchronized void stopRecording() {
        // This is cleared even when already stopped, so a pending muxer start never fires after a
        // stop.
        mNeedToStartRecording = false;
        if (getRecordingState() != RecordingState.STOPPED) {
            mRecordingState =  RecordingState.STOPPED;
            if (mMuxer != null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }
            onRecordingStateChanged();
            mFrameRenderingSurface = null;
        } else {
            Log.w(mTag, "Recording is not started");
        }
    }

    /**
     * Stop recording and wait for finish
     */
    @CallSuper
    @Override
    public synchronized void stopRecordingAndWaitForFinish() {
        // The muxer is captured before stopRecording clears mMuxer; otherwise there would be
        // nothing left to wait on.
        MediaMuxerWrapper muxer = mMuxer;
        if (getRecordingState() != RecordingState.STOPPED) {
            stopRecording();
        }
        if (muxer != null) {
            muxer.waitForFinish();
        }
    }

    /**
     * Get current recording state
     *
     * @return Recording state
     */
    @Override
    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    /**
     * Release all resources
     */
    @Override
    public void close() {
        stopRecordingAndWaitForFinish();
        super.close();
    }

    /**
     * Initialize pipeline
     *
     * @param eglBase  EGL base
     * @param outSize  Size of output video
     */
    protected synchronized void initializeMuxerAndSurface(@NonNull EglCore eglBase, Size outSize) {
        // Nothing is built unless startRecording has moved the state out of STOPPED.
        if (mRecordingState == RecordingState.STOPPED) {
            return;
        }

        prepareVideoRecorder(outSize);

        if (mMuxer == null) {
            Log.e(mTag, "Muxer is not created");
            return;
        }

        mFrameRenderingSurface = new WindowSurface(eglBase, mMuxer.getInputSurface(), true);
        mFrameRenderingSurface.makeCurrent();


        // The encoder sync is marked ready only after the input surface exists and is current.
        if (mEncoderSync != null) {
            mEncoderSync.setEncoderReady();
        }
    }

    /**
     * Get the rendering surface
     *
     * @return Rendering Surface
     */
    protected WindowSurface getRenderingSurface() {
        return mFrameRenderingSurface;
    }

    /**
     * Process the rendered frame
     *
     * @param ts Timestamp
     */
    protected void frameAvailable(long ts) {
        MediaMuxerWrapper muxer;
        // The muxer starts on the first frame after it exists, and only once per recording.
        if (mNeedToStartRecording && (muxer = mMuxer) != null) {
            muxer.startRecording();
            mNeedToStartRecording = false;
        }

        if (mMuxer != null && mRecordingState == RecordingState.IN_PROGRESS) {
            EncoderSync encoderSync;
            if ((encoderSync = mEncoderSync) != null) {
                encoderSync.setEncodingStarted();
            }
            // ts is treated as nanoseconds, the same unit as System.nanoTime in the pause
            // bookkeeping, so subtracting the skip time removes paused spans.
            mFrameRenderingSurface.setPresentationTime(ts - mRecordSkipTime);

            mFrameRenderingSurface.makeCurrent();

            if (mMuxer != null) {
                mMuxer.frameAvailableSoon();

                // mEncoderSync and mAudioData are non-null together only on the external-audio
                // path. That keeps the mAudioData access and the MediaMuxerWrapperExternalAudio
                // cast below valid.
                if (mEncoderSync != null) {
                    long videoTimestamp =
                            TimeUnit.NANOSECONDS.toMicros(ts - mRecordSkipTime);

                    // Write queued audio samples up to the current video timestamp
                    Pair<MediaCodec.BufferInfo, ByteBuffer> data;
                    // A sample leaves the queue only after a successful write. A failed write
                    // keeps it at the head for the next frame. The loop ends after the first
                    // written sample at or past the video timestamp, so that one sample may run
                    // past the frame.
                    while ((data = mAudioData.peekFirst()) != null) {
                        MediaCodec.BufferInfo info = data.first;
                        ByteBuffer buffer = data.second;
                        long timestamp = info.presentationTimeUs;
                        if (((MediaMuxerWrapperExternalAudio)mMuxer).writeAudioSampleData(buffer, info)) {
                            mAudioData.removeFirst();
                            if (timestamp >= videoTimestamp) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // These calls run on every frame while external audio is active, after the
                    // audio drain.
                    mEncoderSync.setAudioEncoded();
                    mEncoderSync.waitForEncodingReady();
                }
            }
        }
    }
}
