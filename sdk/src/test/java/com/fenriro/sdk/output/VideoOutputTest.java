package com.fenriro.sdk.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.fenriro.sdk.entity.WatermarkInfo;
import com.fenriro.sdk.input.StreamInput;
import com.fenriro.sdk.input.VideoInput;
import com.fenriro.sdk.player.Player;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.video.IAudioDataProvider;
import com.fenriro.sdk.video.RecordingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records a Player's frames with VideoOutput. Robolectric's MediaCodec and MediaMuxer shadows stand
 * in for the device's codecs: the encoder takes the frames through its input surface but gives no
 * video samples, so the file holds the audio written to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoOutputTest.ShadowEncoderMediaCodec.class, VideoOutputTest.ShadowDrawLogGLES20.class,
        VideoOutputTest.ShadowLogMediaMuxer.class})
public class VideoOutputTest {

    /**
     * Robolectric's MediaCodec has no input surface; this gives the encoder one.
     */
    @Implements(MediaCodec.class)
    public static class ShadowEncoderMediaCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    /**
     * Logs the 2D texture bound at each draw.
     */
    @Implements(GLES20.class)
    public static class ShadowDrawLogGLES20 extends ShadowGLES20 {
        static final List<Integer> sDraws = Collections.synchronizedList(new ArrayList<>());
        private static int sBound;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            if (target == GLES20.GL_TEXTURE_2D) {
                sBound = texture;
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            sDraws.add(sBound);
        }
    }

    /**
     * Logs the track and time of each sample written.
     */
    @Implements(MediaMuxer.class)
    public static class ShadowLogMediaMuxer extends ShadowMediaMuxer {
        public static final List<long[]> sSamples = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer byteBuf,
                                                    int offset, int size, long presentationTimeUs, int flags) {
            sSamples.add(new long[]{trackIndex, presentationTimeUs});
            ShadowMediaMuxer.nativeWriteSampleData(handle, trackIndex, byteBuf, offset, size, presentationTimeUs, flags);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Player mPlayer = new Player();
    private final StreamInput mInput = new StreamInput();
    private final List<RecordingState> mStates = Collections.synchronizedList(new ArrayList<>());
    private final VideoOutput mOutput = new VideoOutput() {
        {
            setRecordingStateChangedListener(mStates::add);
        }
    };

    @Before
    public void setUp() {
        mPlayer.use(mInput, mOutput);
        mPlayer.setRenderMode(Player.RenderMode.MANUAL);
        mPlayer.play();
        ShadowDrawLogGLES20.sDraws.clear();
        ShadowLogMediaMuxer.sSamples.clear();
    }

    @After
    public void tearDown() {
        mPlayer.close();
        mOutput.close();
    }

    private File file(String name) {
        return new File(mFolder.getRoot(), name);
    }

    /**
     * Pushes a frame of this time and renders it.
     */
    private void frame(long timeNanos) {
        final FrameData frameData = FrameData.create();
        frameData.addFullImg(new FullImageData(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                new FullImageData.Orientation()));
        mInput.push(frameData, timeNanos);
        assertTrue(mPlayer.render());
    }

    private static Pair<MediaCodec.BufferInfo, ByteBuffer> sample(long timeUs, int size) {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, timeUs, 0);
        return new Pair<>(info, ByteBuffer.allocateDirect(size));
    }

    /** Frames are recorded to an .mp4; each call moves the state and tells the listener. */
    @Test
    public void playerFrames_areRecordedThroughStartPauseResumeAndBothStops() {
        final File first = file("first.mp4");
        mOutput.startRecording(first);
        frame(0);
        frame(33_000_000);
        mOutput.pauseRecording();
        mOutput.resumeRecording();
        frame(66_000_000);
        mOutput.stopRecording();

        final File second = file("second.mp4");
        mOutput.startRecording(second);
        frame(100_000_000);
        mOutput.stopRecordingAndWaitForFinish();

        assertEquals(List.of(RecordingState.IN_PROGRESS, RecordingState.PAUSED, RecordingState.IN_PROGRESS,
                RecordingState.STOPPED, RecordingState.IN_PROGRESS, RecordingState.STOPPED), mStates);
        assertTrue(first.exists());
        assertTrue(second.exists());
        // Each frame was drawn into the recording.
        assertEquals(4, ShadowDrawLogGLES20.sDraws.size());
    }

    /** A VideoInput's audio goes to the file through the external-audio path. */
    @Test
    public void videoInputAudio_isWrittenToTheFile() throws Exception {
        final File clip = file("clip.mp4");
        final DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
        ShadowMediaExtractor.addTrack(source, audioFormat, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        final MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 8, 4);
        ShadowMediaExtractor.addTrack(source, videoFormat, new byte[3 * 48]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(48, 48, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(videoFormat)
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());

        final VideoInput input = new VideoInput();
        mPlayer.use(input);
        final CountDownLatch firstFrame = new CountDownLatch(1);
        final CountDownLatch recording = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        // The run, which gives its audio only while it lasts, waits after its first frame until the
        // recording has taken the audio.
        input.processVideoFile(clip, new VideoInput.IVideoFrameStatus() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFrame() {
                firstFrame.countDown();
                try {
                    recording.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
            }

            @Override
            public void onFinish() {
                finished.countDown();
            }
        });
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        final LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> audio = input.getAudioData();
        assertEquals(3, audio.size());

        final File video = file("video.mp4");
        mOutput.startRecording(video, input);
        assertTrue(mPlayer.render());
        recording.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(mPlayer.render());
        assertTrue(mPlayer.render());
        mOutput.stopRecordingAndWaitForFinish();

        // All samples share time 0, so each frame writes one.
        assertTrue(audio.isEmpty());
        assertEquals(10, video.length());
        input.stopProcessing();
    }

    /** The microphone is recorded when asked, and the paused time is left out of its times. */
    @Test
    public void microphone_isRecordedWithoutThePausedTime() throws Exception {
        // Gives 2048 bytes, 23 ms of sound, as a microphone would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        final File video = file("video.mp4");
        mOutput.recordAudioFromMicrophone(true);
        mOutput.startRecording(video);
        frame(0);
        Thread.sleep(150);
        mOutput.pauseRecording();
        Thread.sleep(400);
        mOutput.resumeRecording();
        Thread.sleep(150);
        mOutput.stopRecordingAndWaitForFinish();

        assertTrue(ShadowLogMediaMuxer.sSamples.size() > 10);
        long last = ShadowLogMediaMuxer.sSamples.get(0)[1];
        for (long[] sample : ShadowLogMediaMuxer.sSamples) {
            // Audio is the second track; its time only goes on, by about a read at a time.
            assertEquals(1, sample[0]);
            assertTrue(sample[1] >= last && sample[1] - last < 200_000);
            last = sample[1];
        }
        assertTrue(video.length() > 0);
    }

    /** A watermark is drawn over each recorded frame, after the frame. */
    @Test
    public void watermark_isDrawnAfterEachFrame() {
        mOutput.setWatermark(new WatermarkInfo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                new RectF(0.75f, 0.75f, 0.95f, 0.95f)));
        mOutput.startRecording(file("video.mp4"));
        frame(0);
        frame(33_000_000);
        frame(66_000_000);
        mOutput.stopRecordingAndWaitForFinish();

        final List<Integer> draws = ShadowDrawLogGLES20.sDraws;
        final int frameTexture = draws.get(0);
        final int watermarkTexture = draws.get(1);
        assertNotEquals(frameTexture, watermarkTexture);
        assertEquals(List.of(frameTexture, watermarkTexture, frameTexture, watermarkTexture,
                frameTexture, watermarkTexture), draws);
    }

    /**
     * Calls out of turn change nothing; the file is made on the first frame after start, and
     * frames while paused are not recorded.
     */
    @Test
    public void eachCall_actsOnlyInItsStates() {
        mOutput.pauseRecording();
        mOutput.resumeRecording();
        mOutput.stopRecording();
        mOutput.stopRecordingAndWaitForFinish();
        assertTrue(mStates.isEmpty());

        final File video = file("video.mp4");
        final File other = file("other.mp4");
        mOutput.startRecording(video);
        assertFalse(video.exists());
        frame(0);
        assertTrue(video.exists());
        mOutput.startRecording(other);
        mOutput.resumeRecording();
        mOutput.pauseRecording();
        mOutput.pauseRecording();
        mOutput.startRecording(other);
        frame(33_000_000);
        mOutput.stopRecording();

        assertEquals(List.of(RecordingState.IN_PROGRESS, RecordingState.PAUSED, RecordingState.STOPPED), mStates);
        assertFalse(other.exists());
        assertEquals(1, ShadowDrawLogGLES20.sDraws.size());
    }

    /** A file that cannot be made stops the recording, and the listener is told so. */
    @Test
    public void anUnwritableFile_stopsTheRecording() {
        mOutput.startRecording(new File(file("missing"), "video.mp4"));
        frame(0);

        assertEquals(RecordingState.STOPPED, mOutput.getRecordingState());
        assertEquals(List.of(RecordingState.IN_PROGRESS, RecordingState.STOPPED), mStates);
    }

    /** A pause and a resume before the first frame move the state; the frames after are recorded. */
    @Test
    public void pauseAndResume_beforeTheFirstFrame() {
        final File video = file("video.mp4");
        mOutput.startRecording(video);
        mOutput.pauseRecording();
        mOutput.resumeRecording();
        frame(0);
        mOutput.stopRecordingAndWaitForFinish();

        assertEquals(List.of(RecordingState.IN_PROGRESS, RecordingState.PAUSED, RecordingState.IN_PROGRESS,
                RecordingState.STOPPED), mStates);
        assertTrue(video.exists());
        assertEquals(1, ShadowDrawLogGLES20.sDraws.size());
    }

    /**
     * After a pause, audio from outside is written up to the frame's time less the paused time.
     */
    @Test
    public void pausedTime_isLeftOutOfTheFrameTimes() throws Exception {
        final LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> audio = new LinkedList<>();
        for (long timeUs = 0; timeUs <= 1_000_000; timeUs += 100_000) {
            audio.add(sample(timeUs, 1));
        }
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        mOutput.startRecording(file("video.mp4"), new IAudioDataProvider() {
            @Override
            public MediaFormat getAudioFormat() {
                return format;
            }

            @Override
            public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> getAudioData() {
                return audio;
            }
        });
        frame(0);
        mOutput.pauseRecording();
        Thread.sleep(300);
        mOutput.resumeRecording();
        frame(500_000_000);

        // The frame at 500 ms is at 200 ms or earlier once 300 ms of pause are left out: the
        // samples up to 100 ms are written, at most one more, and 300 ms waits.
        final long next = audio.peekFirst().first.presentationTimeUs;
        assertTrue(String.valueOf(next), next == 200_000 || next == 300_000);
        mOutput.stopRecordingAndWaitForFinish();
    }
}
