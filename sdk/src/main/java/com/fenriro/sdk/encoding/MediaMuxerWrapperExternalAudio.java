package com.fenriro.sdk.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.encoding.sync.IEncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.internal.encoding.RecordingListenerHandler;
import com.fenriro.sdk.player.render_thread.RenderHandler;

import java.nio.ByteBuffer;

/**
 * This class assumes that audio track is muxed from outside
 */
@Keep
public class MediaMuxerWrapperExternalAudio extends MediaMuxerWrapper {

    public MediaMuxerWrapperExternalAudio(@Nullable final RenderHandler renderHandler,
                                          @Nullable final RecordingListenerHandler recordingListenerHandler,
                                          @NonNull final String path,
                                          @Nullable final IEncoderSync encoderSync,
                                          long targetDurationUs,
                                          float playbackSpeed,
                                          int width,
                                          int height,
                                          @Nullable final MediaFormat videoFormat,
                                          @Nullable final MediaFormat audioFormat) {
        super(renderHandler, recordingListenerHandler, path, 3, encoderSync, targetDurationUs, playbackSpeed, width, height, videoFormat, audioFormat);
    }

    /**
     * write audio sample data to mediamuxer
     */
    @Keep
    public synchronized boolean writeAudioSampleData(@NonNull final ByteBuffer byteBuf,
                                                     @NonNull final MediaCodec.BufferInfo info) {
        // Writes are refused while mStartedCount is zero or less. Returning false lets the caller
        // keep the sample instead of passing it to a muxer that has not started.
        if (mStartedCount <= 0) {
            return false;
        }

        // Audio goes to mExternalAudioTrackIndex, so the superclass must have assigned that track
        // before any sample arrives.
        mMediaMuxer.writeSampleData(mExternalAudioTrackIndex, byteBuf, info);
        // Updated only after a successful write. If writeSampleData throws, the previous timestamp
        // is kept.
        mAudioPresentationTimeUsLast = info.presentationTimeUs;
        return true;
    }
}
