package com.fenriro.sdk.input;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.internal.threads.SimpleThread;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.video.AudioExtractor;
import com.fenriro.sdk.video.IAudioDataProvider;
import com.fenriro.sdk.video.VideoExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Decodes a video file on its own thread and pushes each frame to a video processor. It also
 * exposes the file's audio track for IAudioDataProvider.
 */
public class VideoInput implements IInput, IAudioDataProvider {
    /**
     * Video frames status
     */
    public interface IVideoFrameStatus {
        /**
         * Start processing file ({@link #processVideoFile(File, IVideoFrameStatus)})
         */
        void onStart();

        /**
         * Called for each processed frame.
         */
        void onFrame();

        void onError(@NonNull Throwable error);

        /**
         * Called when processing of file has finished.
         */
        void onFinish();
    }

    private final FrameProcessor mFrameProcessor;
    private SimpleThread mThread;
    private long mTimestamp = 0;
    private MediaFormat mAudioFormat = null;
    private LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> mAudioData = null;
    private volatile boolean mStopRequired;

    public VideoInput() {
        final ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());
        config.setUseOfflineMode(false);
        config.setUseFutureFilter(false);
        config.setUseFutureInterpolate(false);
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createVideoProcessor(config));
    }

    /**
     * Process video file in separate thread. Each processed frame will be pushed into frame
     * processor.
     *
     * @param videoFile           Video file
     * @param videoStatusCallback Callback
     */
    public void processVideoFile(@NonNull File videoFile,
                                 @NonNull IVideoFrameStatus videoStatusCallback) {
        // A new call ends the previous run first, outside the lock: the run's own end takes it.
        stopProcessing();
        startProcessing(videoFile, videoStatusCallback);
    }

    private synchronized void startProcessing(@NonNull File videoFile,
                                              @NonNull IVideoFrameStatus videoStatusCallback) {
        // Reset before the run is queued, because the stopProcessing call at the start left it
        // true; a stop that comes after this point ends the run.
        mStopRequired = false;
        mThread = new SimpleThread("VideoInputExtractorThread");
        mThread.startAndGetHandler();
        mThread.runAsync(() -> {
            //Get audio before frame processing
            try (AudioExtractor audio = new AudioExtractor(videoFile.getAbsolutePath())) {
                // Audio is read in full before the first frame. A failure here is reported through
                // onError, but video extraction still goes on.
                mAudioFormat = audio.getMediaFormat();
                mAudioData = audio.extractAudioStream();
            } catch (Throwable e) {
                videoStatusCallback.onError(e);
            }

            final VideoExtractor.IVideoFrameCallback videoFrameCallback = new VideoExtractor.IVideoFrameCallback() {
                // onStart and onFinish come in pairs. onFinish fires only after onStart, so a file
                // that yields no frames reports neither.
                boolean mFinished = true;
                boolean mStarted = false;

                @Override
                public void onFrame(@NonNull FullImageData fullImgData, long frameTimeUs) {
                    // The extractor gives microseconds. For example, 33_333 µs becomes 33_333_000
                    // ns.
                    mTimestamp = TimeUnit.MICROSECONDS.toNanos(frameTimeUs);
                    if (!mStarted) {
                        videoStatusCallback.onStart();
                        mFinished = false;
                        mStarted = true;
                    }
                    final FrameData frameData = Objects.requireNonNull(FrameData.create());
                    frameData.addFullImg(fullImgData);
                    frameData.addTimestampUs(frameTimeUs);
                    // The frame number equals the timestamp in microseconds, so it rises with
                    // playback time.
                    frameData.addFrameNumber(frameTimeUs);
                    mFrameProcessor.push(frameData);
                    videoStatusCallback.onFrame();
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    videoStatusCallback.onError(throwable);
                }

                @Override
                public void onFinish() {
                    if (!mFinished) {
                        videoStatusCallback.onFinish();
                        mFinished = true;
                    }
                }
            };

            try (VideoExtractor frameStream = new VideoExtractor(
                videoFile.getAbsolutePath(),
                videoFrameCallback
            )) {
                // stopProcessing sets the volatile flag, which ends this loop between frames.
                while (!mStopRequired && frameStream.hasNextFrame()) {
                    frameStream.extractNextFrame();
                }
            } catch (Throwable e) {
                videoStatusCallback.onError(e);
            } finally {
                // Runs after success, error or stop, so a run that started always ends with
                // onFinish.
                videoFrameCallback.onFinish();
                // Also resets the audio fields, so getAudioFormat and getAudioData return null
                // once the run ends.
                stopProcessing();
            }
        });
    }

    /**
     * Stop current processing if exists.
     */
    public void stopProcessing() {
        final SimpleThread thread;
        synchronized (this) {
            mStopRequired = true;
            mAudioFormat = null;
            mAudioData = null;
            thread = mThread;
            // Cleared so the next processVideoFile creates a fresh thread.
            mThread = null;
        }

        if (thread != null) {
            // Wait for thread state to settle up. The lock is not held here, because the run's
            // own end calls this method too.
            thread.runAndWaitForFinish(() -> {});
            thread.getHandler().sendShutdown();
        }
    }

    /**
     * Get FrameProcessor for this input.
     */
    @NonNull
    @Override
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    public long getFrameTimeNanos() {
        return mTimestamp;
    }

    @Override
    public void attach() {
        // Not required
    }

    @Override
    public void detach() {
        // Not required
    }

    @Override
    @Nullable
    public MediaFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    @Nullable
    public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> getAudioData() {
        return mAudioData;
    }
}
