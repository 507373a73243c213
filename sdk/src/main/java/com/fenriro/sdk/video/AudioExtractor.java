package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Extracts the encoded samples of the first audio track.
 */
public class AudioExtractor extends BaseExtractor {

    /**
     * Read buffer size when the track format gives no maximum sample size.
     */
    private static final int DEFAULT_SAMPLE_BUFFER_SIZE = 256 * 1024;

    public AudioExtractor(String filename) {
        super(filename, "audio/");
    }

    /**
     * Reads every sample of the audio track, from the current position to the end.
     *
     * @return samples in file order. Each one has its own copy of the bytes, so the list stays
     * valid after close.
     */
    @NonNull
    public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> extractAudioStream() {
        final LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> samples = new LinkedList<>();

        final ByteBuffer buffer = ByteBuffer.allocateDirect(
                mMediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? mMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                        : DEFAULT_SAMPLE_BUFFER_SIZE);

        int sampleSize;
        // A negative size means no samples are left.
        while ((sampleSize = mExtractor.readSampleData(buffer, 0)) >= 0) {
            // The framework leaves the sample between position 0 and limit sampleSize, while a
            // relative put leaves position at the end; both are made the same here.
            buffer.position(0);
            buffer.limit(sampleSize);
            final ByteBuffer sample = ByteBuffer.allocateDirect(sampleSize);
            sample.put(buffer);
            sample.flip();

            // Only the sync flag is carried over: the other extractor flags have different
            // meanings as codec flags (PARTIAL_FRAME has the value of END_OF_STREAM).
            final int flags = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME
                    : 0;
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, sampleSize, mExtractor.getSampleTime(), flags);
            samples.add(new Pair<>(info, sample));

            mExtractor.advance();
            buffer.clear();
        }

        return samples;
    }
}
