/*
 * Drives a muxer that takes its audio from outside through its whole life, probing
 * writeAudioSampleData with one 5-byte sample at each stage. It then checks the file's size and,
 * once the main looper has run, the listener's events in order. The encoder MediaCodec is replaced
 * by the shadow named in the Config annotation.
 */
package com.fenriro.sdk.internal.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenriro.sdk.encoding.MediaMuxerWrapperExternalAudio;
import com.fenriro.sdk.entity.RecordedVideoInfo;
import com.fenriro.sdk.output.VideoOutputTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoOutputTest.ShadowEncoderMediaCodec.class)
public class MediaMuxerWrapperTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Audio from outside is written only while the muxer runs: from the first video output, which
     * adds both tracks, to the stop. The listener is told of start, stop and the complete file.
     */
    @Test
    public void externalAudio_isWrittenOnlyWhileTheMuxerRuns() throws Exception {
        final File file = new File(mFolder.getRoot(), "video.mp4");
        final List<String> events = new ArrayList<>();
        // The listener is bound to the main looper, so its callbacks arrive only when that looper
        // is idled.
        final RecordingListenerHandler listener = new RecordingListenerHandler(Looper.getMainLooper(),
                new RecordingListenerHandler.IRecordingListener() {
                    @Override
                    public void onRecordingStatusChange(boolean started) {
                        events.add("started " + started);
                    }

                    @Override
                    public void onRecordingCompleted(@NonNull RecordedVideoInfo videoInfo) {
                        events.add("completed " + videoInfo.getFilePath());
                    }
                });
        // The last argument is the format of the audio track fed from outside: AAC at 44100 Hz
        // with one channel.
        final MediaMuxerWrapperExternalAudio muxer = new MediaMuxerWrapperExternalAudio(null, listener,
                file.getPath(), null, 0, 1.0f, 64, 48, null,
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0, size 5, presentation time 0 and no flags, so each accepted write carries
        // exactly the 5 bytes of the sample.
        info.set(0, 5, 0, 0);
        final ByteBuffer sample = ByteBuffer.allocateDirect(5);

        muxer.prepare();
        // Before recording starts there is no track, so the write is refused.
        assertFalse(muxer.writeAudioSampleData(sample, info));
        muxer.startRecording();
        // Recording has started but no video output has come yet, so the tracks aren't added and
        // the write is still refused.
        assertFalse(muxer.writeAudioSampleData(sample, info));
        muxer.frameAvailableSoon();
        assertTrue(muxer.writeAudioSampleData(sample, info));
        muxer.stopRecording();
        muxer.waitForFinish();
        // After stop and finish the muxer no longer accepts samples.
        assertFalse(muxer.writeAudioSampleData(sample, info));

        // Only the one accepted write reached the file: 5 bytes.
        assertEquals(5, file.length());
        // Runs the posted listener messages so that the events list is complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started true", "started false", "completed " + file.getPath()), events);
    }
}
