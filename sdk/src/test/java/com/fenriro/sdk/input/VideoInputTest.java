/*
 * Tests VideoInput running a clip generated by VideoExtractorTest: the frames it pushes to a
 * Player, the order of its status calls, the audio it gives at onStart, and how a run ends when it
 * is stopped or replaced. StatusRecorder logs each status call and opens a latch on onFinish. Runs
 * report their calls from another thread, so the tests wait on that latch before they check the
 * log. The exception is the test of a stop made right after the start, which checks the log
 * straight after stopProcessing returns.
 */
package com.fenriro.sdk.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenriro.sdk.output.FrameOutput;
import com.fenriro.sdk.player.Player;
import com.fenriro.sdk.video.VideoExtractorTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The clips are VideoExtractorTest's: 3 frames of 8x4 turned by 90 degrees, and 10 bytes of audio
 * in samples of at most 4 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInputTest {

    /**
     * Bytes of one YUV 4:2:0 frame, the luma plane plus half as much chroma: for 8x4 it is 32 + 16
     * = 48.
     */
    private static final int FRAME_SIZE = VideoExtractorTest.WIDTH * VideoExtractorTest.HEIGHT * 3 / 2;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File clip(boolean audio) throws Exception {
        // Each clip has 3 frames of FRAME_SIZE bytes in semi-planar YUV, with an audio track only
        // when asked for.
        return VideoExtractorTest.clip(mFolder.newFile(), audio, 3, FRAME_SIZE,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
    }

    /** Records the status calls in order; onStart also records the audio provided at that time. */
    static class StatusRecorder implements VideoInput.IVideoFrameStatus {
        /**
         * Written from the thread that runs the clip and read by the test thread, so the list is
         * synchronized.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
        /**
         * Opened once by onFinish; awaitFinish waits on it.
         */
        final CountDownLatch mFinished = new CountDownLatch(1);
        final VideoInput mInput;
        /**
         * Volatile so that the audio seen in onStart is visible to the test thread afterwards.
         */
        volatile MediaFormat mAudioFormat;
        volatile LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> mAudioData;

        StatusRecorder(VideoInput input) {
            mInput = input;
        }

        @Override
        public void onStart() {
            // Taken here and not after the run, so a test can check that the audio is ready by the
            // time onStart is called.
            mAudioFormat = mInput.getAudioFormat();
            mAudioData = mInput.getAudioData();
            mEvents.add("start");
        }

        @Override
        public void onFrame() {
            mEvents.add("frame");
        }

        @Override
        public void onError(@NonNull Throwable error) {
            mEvents.add("error " + error);
        }

        @Override
        public void onFinish() {
            mEvents.add("finish");
            mFinished.countDown();
        }

        void awaitFinish() throws InterruptedException {
            // Fails with the message "onFinish" if the run has not finished within 10 seconds.
            assertTrue("onFinish", mFinished.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void videoFileFramesReachPlayerAndItsAudioIsProvided() throws Exception {
        final File file = clip(true);
        final Player player = new Player();
        final VideoInput input = new VideoInput();
        final List<String> frames = Collections.synchronizedList(new ArrayList<>());
        final FrameOutput output = new FrameOutput((out, frame) -> frames.add(frame.getWidth() + "x" + frame.getHeight()));
        player.use(input, output);
        player.setRenderMode(Player.RenderMode.MANUAL);
        player.play();

        final StatusRecorder status = new StatusRecorder(input);
        input.processVideoFile(file, status);
        status.awaitFinish();

        // One start, one frame call for each of the 3 frames, then finish, with nothing in
        // between.
        assertEquals(List.of("start", "frame", "frame", "frame", "finish"), status.mEvents);
        // The audio track is read in full before the first frame, one copy per sample.
        assertEquals("audio/mp4a-latm", status.mAudioFormat.getString(MediaFormat.KEY_MIME));
        final List<String> samples = new ArrayList<>();
        for (Pair<MediaCodec.BufferInfo, ByteBuffer> sample : status.mAudioData) {
            // Each sample buffer is read from its position to its limit, which hold exactly its
            // bytes; the 10 bytes of audio come out as 4 + 4 + 2.
            final byte[] bytes = new byte[sample.second.remaining()];
            sample.second.get(bytes);
            samples.add(sample.first.size + ":" + Arrays.toString(bytes));
        }
        assertEquals(List.of("4:[1, 2, 3, 4]", "4:[5, 6, 7, 8]", "2:[9, 10]"), samples);

        // Each decoded frame was pushed to the player, turned by the clip's rotation.
        assertTrue(player.render());
        assertTrue(player.render());
        assertTrue(player.render());
        assertEquals(List.of("4x8", "4x8", "4x8"), frames);

        // The run has already finished; the input is stopped before the player and the output are
        // closed.
        input.stopProcessing();
        player.close();
        output.close();
    }

    @Test
    public void stopEndsTheRunWhetherAskedFromItsCallbackOrFromTheApp() throws Exception {
        final File file = clip(true);
        final VideoInput input = new VideoInput();

        // Asked from onFrame: the run ends after that frame, still with onFinish.
        final StatusRecorder stoppedInCallback = new StatusRecorder(input) {
            @Override
            public void onFrame() {
                super.onFrame();
                // Stops the run from within its own callback, so only the first frame is reported
                // before the finish.
                mInput.stopProcessing();
            }
        };
        input.processVideoFile(file, stoppedInCallback);
        stoppedInCallback.awaitFinish();
        assertEquals(List.of("start", "frame", "finish"), stoppedInCallback.mEvents);

        // Asked from the app's thread while a run may be going on: a new run and a stop both end
        // the previous run and return.
        final ExecutorService app = Executors.newSingleThreadExecutor();
        final StatusRecorder replaced = new StatusRecorder(input);
        final StatusRecorder stopped = new StatusRecorder(input);
        final StatusRecorder whole = new StatusRecorder(input);
        app.submit(() -> {
            input.processVideoFile(file, replaced);
            input.processVideoFile(file, stopped);
            input.stopProcessing();
            input.processVideoFile(file, whole);
        }).get(10, TimeUnit.SECONDS);
        whole.awaitFinish();
        app.shutdown();
        // Only the last run, which nothing replaced, must report every frame.
        assertEquals(List.of("start", "frame", "frame", "frame", "finish"), whole.mEvents);
        // A run ended early reports either nothing or a start and a finish.
        assertTrue(String.join(" ", replaced.mEvents).matches("(start( frame)* finish)?"));
        assertTrue(String.join(" ", stopped.mEvents).matches("(start( frame)* finish)?"));
        input.stopProcessing();
    }

    @Test
    public void aStopRightAfterTheStartEndsTheRun() throws Exception {
        final VideoInput input = new VideoInput();
        final StatusRecorder status = new StatusRecorder(input);
        // Ten frames, so the run can still have frames left when the stop comes straight after the
        // start.
        input.processVideoFile(VideoExtractorTest.clip(mFolder.newFile(), true, 10, FRAME_SIZE,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar), status);
        input.stopProcessing();
        // Checked right after stopProcessing returns, with no wait for a finish.
        assertTrue(String.join(" ", status.mEvents).matches("(start( frame)* finish)?"));
        // Fewer than ten frames shows that the stop cut the run short.
        assertTrue(status.mEvents.toString(), Collections.frequency(status.mEvents, "frame") < 10);
    }

    @Test
    public void aFileWithoutAudioReportsItAndStillDeliversItsFrames() throws Exception {
        final VideoInput input = new VideoInput();
        final StatusRecorder status = new StatusRecorder(input);
        input.processVideoFile(clip(false), status);
        status.awaitFinish();
        input.stopProcessing();
        // The missing audio track is reported as an error before onStart, and the three frames are
        // still delivered afterwards.
        assertEquals(List.of("error java.lang.RuntimeException: Track for audio/ not found",
                "start", "frame", "frame", "frame", "finish"), status.mEvents);
        // With no audio track, onStart found no audio data to give.
        assertNull(status.mAudioData);
    }
}
