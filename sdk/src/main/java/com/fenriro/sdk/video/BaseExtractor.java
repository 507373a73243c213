package com.fenriro.sdk.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.CallSuper;

import java.io.Closeable;
import java.io.IOException;

/**
 * Abstract base class for media extractors.
 */
public abstract class BaseExtractor implements Closeable {
    /**
     * {@link MediaExtractor} instance.
     */
    protected MediaExtractor mExtractor;

    /**
     * Index of the selected track.
     */
    protected final int mTrackIndex;

    /**
     * {@link MediaFormat} of the selected track.
     */
    protected final MediaFormat mMediaFormat;

    /**
     * Filename of the extracted file.
     */
    protected final String mFilename;

    /**
     * Create extractor for the first track whose mime type starts with the given prefix.
     *
     * @param filename   extracted file name.
     * @param mimePrefix MediaCodec mime type.
     */
    protected BaseExtractor(String filename, String mimePrefix) {
        mFilename = filename;

        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(mFilename);
        } catch (IOException e) {
            mExtractor.release();
            throw new RuntimeException(e);
        }

        // Matches by prefix, so "video/" selects the first track such as "video/avc".
        mTrackIndex = findTrackByMime(mExtractor, mimePrefix);

        // No matching track makes construction fail, and the extractor is released.
        if (mTrackIndex == -1) {
            mExtractor.release();
            throw new RuntimeException("Track for " + mimePrefix + " not found");
        }

        // Selecting the track limits readSampleData and advance to this track only.
        mExtractor.selectTrack(mTrackIndex);
        mMediaFormat = mExtractor.getTrackFormat(mTrackIndex);
    }

    /**
     * Returns the first track whose mime starts with the prefix. Tracks without a mime are
     * skipped, and -1 means none matched.
     */
    private int findTrackByMime(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0, count = extractor.getTrackCount(); i < count; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType != null && mimeType.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    @CallSuper
    @Override
    public void close() {
        // Repeated calls do nothing. Subclasses must call super so the extractor is released.
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
