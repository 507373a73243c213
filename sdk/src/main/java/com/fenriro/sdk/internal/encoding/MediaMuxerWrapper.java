package com.fenriro.sdk.internal.encoding;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.encoding.sync.IEncoderSync;
import com.fenriro.sdk.entity.RecordedVideoInfo;
import com.fenriro.sdk.player.render_thread.RenderHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Writes an .mp4 file through {@link MediaMuxer}: the frames drawn into {@link #getInputSurface()}
 * go through an H.264 encoder, and the audio comes as the audio mode says: 0 none, 1 the
 * microphone (AudioRecord and an AAC encoder), 3 written from outside by
 * MediaMuxerWrapperExternalAudio as a track of the given audio format. The muxer starts once every
 * track is added.
 * <p>
 * Order of calls: prepare, startRecording, frameAvailableSoon for each frame before it is swapped
 * to the input surface, stopRecording, and waitForFinish to wait for the complete file.
 */
public class MediaMuxerWrapper {

    private static final String TAG = "MediaMuxerWrapper";

    private static final int AUDIO_MODE_MICROPHONE = 1;
    private static final int AUDIO_MODE_EXTERNAL = 3;

    /**
     * Wait for a codec buffer, in microseconds.
     */
    private static final long TIMEOUT_US = 10_000;

    /**
     * Empty waits after which a stopping codec that never gives its end of stream is closed
     * anyway, about half a second.
     */
    private static final int MAX_END_OF_STREAM_WAITS = 50;

    /**
     * Samples per channel read from the microphone at a time, one AAC frame.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    @Nullable
    private final RenderHandler mRenderHandler;
    @Nullable
    private final RecordingListenerHandler mRecordingListenerHandler;
    @NonNull
    private final String mPath;
    private final int mAudioMode;
    @Nullable
    private final IEncoderSync mEncoderSync;
    private final long mTargetDurationUs;
    private final float mPlaybackSpeed;
    @NonNull
    private final MediaFormat mVideoFormat;
    @Nullable
    private final MediaFormat mAudioFormat;

    /**
     * Tracks the muxer waits for: the video, and the audio in modes 1 and 3.
     */
    private final int mTrackCount;

    protected MediaMuxer mMediaMuxer;

    /**
     * Tracks added to the muxer. The muxer runs while this equals the track count; it drops back
     * to 0 when the muxer stops.
     */
    protected int mStartedCount;

    /**
     * Track of the audio written from outside, added together with the video track.
     */
    protected int mExternalAudioTrackIndex = -1;

    /**
     * Presentation time of the last audio sample written, in microseconds.
     */
    protected long mAudioPresentationTimeUsLast;

    private MediaCodec mVideoEncoder;
    private Surface mInputSurface;
    private int mVideoTrackIndex = -1;
    private long mVideoPresentationTimeUsFirst = -1;
    private long mVideoPresentationTimeUsLast;

    private AudioRecord mAudioRecord;
    private MediaCodec mAudioEncoder;
    private int mAudioTrackIndex = -1;
    private int mAudioBytesPerSecond;
    private Thread mAudioThread;

    private boolean mStarted;
    private volatile boolean mStopRequested;
    private Thread mFinishThread;

    private volatile boolean mPaused;
    private long mPauseStartNs;

    /**
     * Time spent in pause, in nanoseconds; left out of the microphone's timestamps.
     */
    private volatile long mPausedNs;

    /**
     * @param renderHandler            if given, a stop on reaching the target duration runs on the
     *                                 render thread, between frames.
     * @param recordingListenerHandler if given, is told when the recording starts, stops and is
     *                                 complete.
     * @param path                     the output file.
     * @param audioMode                0 no audio, 1 the microphone, 3 audio written from outside.
     * @param encoderSync              if given, is told after each frame's video is written.
     * @param targetDurationUs         the recording stops once its video is this long; 0 for no
     *                                 limit.
     * @param playbackSpeed            the timestamps written are divided by it.
     * @param width                    video width, used when no video format is given.
     * @param height                   video height, used when no video format is given.
     * @param videoFormat              the video encoder's format, {@link RecordingParams#getVideoFormat}
     *                                 when null.
     * @param audioFormat              the audio track's format in mode 3; in mode 1 the
     *                                 microphone encoder's format, {@link RecordingParams#getAudioFormat}
     *                                 when null.
     */
    public MediaMuxerWrapper(@Nullable final RenderHandler renderHandler,
                             @Nullable final RecordingListenerHandler recordingListenerHandler,
                             @NonNull final String path,
                             int audioMode,
                             @Nullable final IEncoderSync encoderSync,
                             long targetDurationUs,
                             float playbackSpeed,
                             int width,
                             int height,
                             @Nullable final MediaFormat videoFormat,
                             @Nullable final MediaFormat audioFormat) {
        mRenderHandler = renderHandler;
        mRecordingListenerHandler = recordingListenerHandler;
        mPath = path;
        mAudioMode = audioMode;
        mEncoderSync = encoderSync;
        mTargetDurationUs = targetDurationUs;
        mPlaybackSpeed = playbackSpeed;
        mVideoFormat = videoFormat != null ? videoFormat : RecordingParams.getVideoFormat(width, height);
        mAudioFormat = audioFormat == null && audioMode == AUDIO_MODE_MICROPHONE ? RecordingParams.getAudioFormat() : audioFormat;
        mTrackCount = audioMode == AUDIO_MODE_MICROPHONE || audioMode == AUDIO_MODE_EXTERNAL ? 2 : 1;
    }

    /**
     * Makes the video encoder with its input surface, the microphone and its encoder in mode 1,
     * and the muxer. On failure what was made is released.
     */
    public void prepare() throws IOException {
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(mVideoFormat.getString(MediaFormat.KEY_MIME));
            mVideoEncoder.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mVideoEncoder.createInputSurface();
            if (mAudioMode == AUDIO_MODE_MICROPHONE) {
                prepareMicrophone();
            }
            mMediaMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            release();
            throw e;
        }
    }

    private void prepareMicrophone() throws IOException {
        final int sampleRate = mAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int channelConfig = mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mAudioBytesPerSecond = sampleRate * 2 * mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, getAudioBufferSize()) * 2);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IOException("Microphone is not available");
        }
        mAudioEncoder = MediaCodec.createEncoderByType(mAudioFormat.getString(MediaFormat.KEY_MIME));
        mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Bytes of 16-bit PCM read from the microphone at a time.
     */
    private int getAudioBufferSize() {
        return SAMPLES_PER_FRAME * 2 * mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * The surface the frames are drawn into; valid after prepare.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Starts the encoders, and the microphone's thread in mode 1.
     */
    public synchronized void startRecording() {
        mVideoEncoder.start();
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
            mAudioRecord.startRecording();
            mAudioThread = new Thread(this::recordAudio, "MediaMuxerWrapperAudio");
            mAudioThread.start();
        }
        mStarted = true;
        if (mRecordingListenerHandler != null) {
            mRecordingListenerHandler.sendRecordingStatusChange(true);
        }
    }

    /**
     * Writes the video the encoder has ready into the muxer, without waiting. Called for each frame
     * before it is swapped to the input surface, so it takes what the earlier frames gave. Stops the
     * recording once the video reaches the target duration.
     */
    public synchronized void frameAvailableSoon() {
        if (mStarted && !mStopRequested) {
            drain(mVideoEncoder, false);
            if (mTargetDurationUs > 0 && mVideoPresentationTimeUsFirst >= 0
                    && mVideoPresentationTimeUsLast - mVideoPresentationTimeUsFirst >= mTargetDurationUs) {
                if (mRenderHandler != null) {
                    mRenderHandler.sendRunnable(this::stopRecording);
                } else {
                    stopRecording();
                }
            }
        }
        if (mEncoderSync != null) {
            mEncoderSync.setEncoderReady();
        }
    }

    /**
     * While paused the microphone's sound is dropped, and the paused time is left out of its
     * timestamps. Video frames are not sent while paused, and their timestamps are set by the
     * caller.
     */
    public synchronized void setPause(boolean pause) {
        if (pause == mPaused) {
            return;
        }
        if (pause) {
            mPauseStartNs = System.nanoTime();
        } else {
            mPausedNs += System.nanoTime() - mPauseStartNs;
        }
        mPaused = pause;
    }

    /**
     * Asks for the end of the recording and returns. A thread then ends the streams, writes what
     * is left, stops the muxer and releases everything. Later calls do nothing.
     */
    public synchronized void stopRecording() {
        if (mStopRequested) {
            return;
        }
        mStopRequested = true;
        if (mRecordingListenerHandler != null) {
            mRecordingListenerHandler.sendRecordingStatusChange(false);
        }
        mFinishThread = new Thread(this::finish, "MediaMuxerWrapperFinish");
        mFinishThread.start();
    }

    /**
     * Returns once the file is complete; at once if stopRecording was not called.
     */
    public void waitForFinish() {
        final Thread thread;
        synchronized (this) {
            thread = mFinishThread;
        }
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void finish() {
        try {
            if (mStarted) {
                mVideoEncoder.signalEndOfInputStream();
                drain(mVideoEncoder, true);
                if (mAudioThread != null) {
                    mAudioThread.join();
                }
            }
            synchronized (this) {
                // The muxer is stopped only if it has started.
                if (mStartedCount == mTrackCount) {
                    mStartedCount = 0;
                    mMediaMuxer.stop();
                }
            }
        } catch (RuntimeException | InterruptedException e) {
            Log.e(TAG, "Unable to finish the recording", e);
        } finally {
            release();
        }
        if (mRecordingListenerHandler != null) {
            final long lengthUs = mVideoPresentationTimeUsFirst < 0 ? 0 : mVideoPresentationTimeUsLast - mVideoPresentationTimeUsFirst;
            mRecordingListenerHandler.sendRecordingCompleted(new RecordedVideoInfo(TimeUnit.MICROSECONDS.toMillis(lengthUs), mPath));
        }
    }

    private void release() {
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
        }
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
        if (mMediaMuxer != null) {
            mMediaMuxer.release();
        }
    }

    /**
     * The microphone's thread: reads, encodes and writes until the stop, then ends the stream.
     */
    private void recordAudio() {
        final byte[] buffer = new byte[getAudioBufferSize()];
        try {
            while (!mStopRequested) {
                final int read = mAudioRecord.read(buffer, 0, buffer.length);
                if (read > 0 && !mPaused) {
                    // The read ends now, so the sound started its own length earlier.
                    final long timeUs = TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - mPausedNs)
                            - read * 1_000_000L / mAudioBytesPerSecond;
                    queueAudio(buffer, read, timeUs, 0);
                }
                drain(mAudioEncoder, false);
            }
            queueAudio(buffer, 0, TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - mPausedNs),
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(mAudioEncoder, true);
        } catch (RuntimeException e) {
            Log.e(TAG, "Audio recording failed", e);
        } finally {
            mAudioRecord.stop();
        }
    }

    /**
     * Feeds the sound in pieces that fit the encoder's input buffers, writing out what the encoder
     * gives meanwhile. What finds no free input buffer in time is dropped.
     */
    private void queueAudio(byte[] data, int size, long presentationTimeUs, int flags) {
        int offset = 0;
        do {
            drain(mAudioEncoder, false);
            final int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            final ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            input.clear();
            final int length = Math.min(size - offset, input.remaining());
            input.put(data, offset, length);
            mAudioEncoder.queueInputBuffer(index, 0, length,
                    presentationTimeUs + offset * 1_000_000L / mAudioBytesPerSecond,
                    offset + length == size ? flags : 0);
            offset += length;
        } while (offset < size);
    }

    /**
     * Moves the codec's output into the muxer. With endOfStream it waits for the end of the
     * stream, otherwise it takes only what is ready. The video is left in the encoder while the
     * muxer waits for the microphone's track, so its first key frame is kept.
     */
    private void drain(MediaCodec codec, boolean endOfStream) {
        final boolean video = codec == mVideoEncoder;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int emptyWaits = 0;
        while (!(video && mVideoTrackIndex >= 0 && !isMuxerStarted())) {
            final int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++emptyWaits >= MAX_END_OF_STREAM_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(video, codec.getOutputFormat());
            } else if (index >= 0) {
                emptyWaits = 0;
                // Codec config is already in the track's format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writeSampleData(video ? mVideoTrackIndex : mAudioTrackIndex, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private synchronized boolean isMuxerStarted() {
        return mStartedCount == mTrackCount;
    }

    /**
     * In mode 3 the audio track is added with the video one, so audio from outside is written only
     * once the muxer runs.
     */
    private synchronized void addTrack(boolean video, MediaFormat format) {
        if (video) {
            mVideoTrackIndex = mMediaMuxer.addTrack(format);
            if (mAudioMode == AUDIO_MODE_EXTERNAL) {
                mExternalAudioTrackIndex = mMediaMuxer.addTrack(mAudioFormat);
                mStartedCount++;
            }
        } else {
            mAudioTrackIndex = mMediaMuxer.addTrack(format);
        }
        if (++mStartedCount == mTrackCount) {
            mMediaMuxer.start();
        }
    }

    /**
     * Microphone sound from before the muxer runs is dropped.
     */
    private synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mStartedCount != mTrackCount) {
            return;
        }
        info.presentationTimeUs = (long) (info.presentationTimeUs / mPlaybackSpeed);
        if (trackIndex == mVideoTrackIndex) {
            if (mVideoPresentationTimeUsFirst < 0) {
                mVideoPresentationTimeUsFirst = info.presentationTimeUs;
            }
            mVideoPresentationTimeUsLast = info.presentationTimeUs;
        } else {
            // The muxer refuses audio time going back.
            info.presentationTimeUs = Math.max(info.presentationTimeUs, mAudioPresentationTimeUsLast);
            mAudioPresentationTimeUsLast = info.presentationTimeUs;
        }
        mMediaMuxer.writeSampleData(trackIndex, data, info);
    }
}
