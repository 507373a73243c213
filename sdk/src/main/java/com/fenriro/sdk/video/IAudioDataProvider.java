package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Each entry pairs a codec BufferInfo with its sample bytes. A null list means no audio.
 */
public interface IAudioDataProvider {

    /**
     *
     * @return audio track format (sampling rate, channel count, etc.)
     */
    @Nullable
    MediaFormat getAudioFormat();

    /**
     *
     * @return audio data if any otherwise null
     */
    @Nullable
    LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> getAudioData();
}
