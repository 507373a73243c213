package com.fenriro.sdk.internal.encoding;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

/**
 * Encoder settings of the recordings.
 */
public final class RecordingParams {

    private static final int FRAME_RATE = 30;

    /**
     * Seconds between key frames.
     */
    private static final int I_FRAME_INTERVAL = 1;

    /**
     * Bits per pixel of a frame; 720x1280 at 30 fps gives about 6.9 Mbit/s.
     */
    private static final float BITS_PER_PIXEL = 0.25f;

    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNEL_COUNT = 1;
    private static final int AUDIO_BIT_RATE = 64000;

    private RecordingParams() {
    }

    /**
     * The H.264 format the video encoder is configured with; its frames come from an input
     * surface.
     */
    @NonNull
    public static MediaFormat getVideoFormat(int width, int height) {
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        return format;
    }

    /**
     * The AAC format the microphone is encoded to: 44.1 kHz mono.
     */
    @NonNull
    public static MediaFormat getAudioFormat() {
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
        return format;
    }
}
