/*
 * Drives a Player through the calls an app makes and checks what reaches its outputs and its
 * render status callback. Most tests go through useManual, call play(), feed a PhotoInput or
 * StreamInput and call render() by hand. FrameOutput callbacks collect frames into mFrames, and
 * the status callback records "success timestamp" strings into mStatuses. Frames are checked by
 * their plane layout with assertLayout. The two LOOP tests advance Robolectric's clock and wait on
 * latches, because drawing then happens on the player's render thread.
 */
package com.fenriro.sdk.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.opengl.GLES30;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.input.IInput;
import com.fenriro.sdk.input.PhotoInput;
import com.fenriro.sdk.input.StreamInput;
import com.fenriro.sdk.output.FrameOutput;
import com.fenriro.sdk.output.IOutput;
import com.fenriro.sdk.stubs.ShadowEffectManager;
import com.fenriro.sdk.stubs.ShadowEffectPlayer;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs Player as an app joins it, with the engine stand-in. Robolectric's GL gives no pixels, so
 * frames are checked by their layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Gives each test a fresh folder for the effect folders that effectFolder writes, and removes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Player mPlayer = new Player();
    private final PhotoInput mPhotoInput = new PhotoInput();
    /**
     * Synchronized because the FrameOutput callback can run on the render thread in LOOP mode
     * while the test thread reads the list.
     */
    private final List<FramePixelBuffer> mFrames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Entries read like "false -1" for a skipped render, or "true 7" for a drawn frame numbered 7.
     */
    private final List<String> mStatuses = Collections.synchronizedList(new ArrayList<>());

    /**
     * Stands in for GPU memory mapping, which Robolectric's GL leaves null: a mapped range of the
     * asked length.
     */
    @Implements(GLES30.class)
    public static class ShadowMappingGLES30 {
        @Implementation
        protected static Buffer glMapBufferRange(int target, int offset, int length, int access) {
            // The buffer is zero-filled, which is enough because the ASYNC test that uses this
            // shadow checks only the layout, not the pixels.
            return ByteBuffer.allocateDirect(length);
        }
    }

    @After
    public void tearDown() {
        // A second close would wait on the stopped render thread.
        if (mPlayer.getEffectPlayer() != null) {
            // After close() getEffectPlayer() returns null, as the effects test asserts, so this
            // runs only for tests that left the player open.
            mPlayer.close();
        }
    }

    private FrameOutput frameOutput(FrameOutput.ReadBufferMode mode) {
        // The output argument is ignored; each frame the output delivers is appended to mFrames in
        // arrival order.
        return new FrameOutput((output, frame) -> mFrames.add(frame), mode);
    }

    /**
     * play() is not called here, so a render() right after this returns false and records "false
     * -1", as the first test shows.
     */
    private void useManual(IInput input, IOutput... outputs) {
        mPlayer.use(input, outputs);
        mPlayer.setRenderMode(Player.RenderMode.MANUAL);
        mPlayer.setRenderStatusCallback((success, timestamp) -> mStatuses.add(success + " " + timestamp));
    }

    /**
     * Width and height are compared as one "WxH" string so a failure shows both sides, and the
     * plane count comes from the length of offsets.
     */
    private static void assertLayout(FramePixelBuffer frame, FramePixelBufferFormat format, int width, int height,
                                     int[] offsets, int[] rowStrides, int[] pixelStrides, int capacity) {
        assertEquals(format, frame.getFormat());
        assertEquals(width + "x" + height, frame.getWidth() + "x" + frame.getHeight());
        assertEquals(offsets.length, frame.getNumberOfPlanes());
        for (int i = 0; i < frame.getNumberOfPlanes(); i++) {
            assertEquals("offset " + i, offsets[i], frame.getOffsetOfPlane(i));
            assertEquals("row stride " + i, rowStrides[i], frame.getBytesPerRowOfPlane(i));
            assertEquals("pixel stride " + i, pixelStrides[i], frame.getBytesPerPixelOfPlane(i));
        }
        // Capacity catches row padding that the per-plane strides alone would not show.
        assertEquals(capacity, frame.getBuffer().capacity());
    }

    private static FramePixelBuffer rgbaBuffer(int width, int height) {
        // The single plane is tightly packed: a row stride of width*4 at offset 0, so 200x100
        // gives an 80000-byte buffer.
        return new FramePixelBuffer(ByteBuffer.allocateDirect(width * 4 * height), new int[]{0},
                new int[]{width * 4}, new int[]{4}, width, height, FramePixelBufferFormat.BPC8_RGBA);
    }

    /** A Bitmap photo rendered in MANUAL mode reaches FrameOutput as an RGBA frame. */
    @Test
    public void bitmapPhoto_reachesFrameOutputOnRender() {
        final FrameOutput output = frameOutput(FrameOutput.ReadBufferMode.SYNC);
        useManual(mPhotoInput, output);

        assertFalse(mPlayer.render());
        mPlayer.play();
        assertFalse(mPlayer.render());
        // A width of 641 makes the packed row of 2564 bytes differ from the padded stride the
        // output reports.
        mPhotoInput.take(Bitmap.createBitmap(641, 480, Bitmap.Config.ARGB_8888));
        assertTrue(mPlayer.render());

        // Skipped while stopped, then no frame, then drawn with the photo's frame number.
        assertEquals(Arrays.asList("false -1", "false -1"), mStatuses.subList(0, 2));
        // The timestamp is the photo's frame number, which is positive but has no fixed value.
        assertTrue(mStatuses.get(2).matches("true [1-9][0-9]*"));
        assertEquals(1, mFrames.size());
        // 641 * 4 = 2564 bytes a row, rounded up to 2568.
        assertLayout(mFrames.get(0), FramePixelBufferFormat.BPC8_RGBA, 641, 480,
                new int[]{0}, new int[]{2568}, new int[]{4}, 2568 * 480);
        // Closing keeps finalize from throwing; the effects test shows that an unclosed
        // FrameOutput throws there.
        output.close();
    }

    /** Each photo form sets the frame size; a quarter turn of the photo swaps its sides. */
    @Test
    public void imageAndPixelBufferPhotos_setTheFrameSize() {
        final FrameOutput output = frameOutput(FrameOutput.ReadBufferMode.SYNC);
        useManual(mPhotoInput, output);
        mPlayer.play();

        mPhotoInput.take(new TestImage(320, 240));
        assertTrue(mPlayer.render());
        // LEFT is a quarter turn, so the 200x100 buffer comes out as a 100x200 frame.
        mPhotoInput.take(rgbaBuffer(200, 100), Orientation.LEFT, false);
        assertTrue(mPlayer.render());
        // I420 planes: Y 160x120, U and V 80x60 each, one after the other.
        mPhotoInput.take(new FramePixelBuffer(ByteBuffer.allocateDirect(28800), new int[]{0, 19200, 24000},
                new int[]{160, 80, 80}, new int[]{1, 1, 1}, 160, 120, FramePixelBufferFormat.I420_BT601_VIDEO));
        // The offsets add up: Y is 160*120 = 19200 bytes, U is 80*60 = 4800 bytes and ends at
        // 24000, and V ends at 28800, the size of the buffer.
        assertTrue(mPlayer.render());

        assertEquals(3, mFrames.size());
        assertEquals("320x240", mFrames.get(0).getWidth() + "x" + mFrames.get(0).getHeight());
        assertEquals("100x200", mFrames.get(1).getWidth() + "x" + mFrames.get(1).getHeight());
        assertEquals("160x120", mFrames.get(2).getWidth() + "x" + mFrames.get(2).getHeight());
        output.close();
    }

    /**
     * I420 output, read SYNC and ASYNC, turned LEFT: a 640x362 frame comes out 362x640, rows of
     * 368 bytes, U after the Y plane and V half a row after U.
     */
    @Test
    @Config(shadows = ShadowMappingGLES30.class)
    public void i420Output_followsTheOutputOrientation_syncAndAsync() {
        final FrameOutput sync = frameOutput(FrameOutput.ReadBufferMode.SYNC);
        final FrameOutput async = frameOutput(FrameOutput.ReadBufferMode.ASYNC);
        // Both outputs get the same format and turn, so the SYNC and ASYNC read paths must produce
        // identical layouts from a single render.
        for (FrameOutput output : new FrameOutput[]{sync, async}) {
            output.setFormat(FramePixelBufferFormat.I420_BT709_FULL);
            output.setOrientation(Orientation.LEFT, false);
        }
        useManual(mPhotoInput, sync, async);
        mPlayer.play();
        // A width of 362 becomes the frame's width after the LEFT turn and is padded to a row of
        // 368 bytes.
        mPhotoInput.take(Bitmap.createBitmap(640, 362, Bitmap.Config.ARGB_8888));
        assertTrue(mPlayer.render());

        assertEquals(2, mFrames.size());
        for (FramePixelBuffer frame : mFrames) {
            // Y takes 368*640 = 235520 bytes, so U starts there and V starts 184 bytes (half a
            // row) later; the capacity of 368*640*3/2 is 353280.
            assertLayout(frame, FramePixelBufferFormat.I420_BT709_FULL, 362, 640, new int[]{0, 368 * 640, 368 * 640 + 184},
                    new int[]{368, 368, 368}, new int[]{1, 1, 1}, 368 * 640 * 3 / 2);
            // The V plane is 362/2 = 181 wide and 640/2 = 320 high.
            assertEquals(181, frame.getWidthOfPlane(2));
            assertEquals(320, frame.getHeightOfPlane(2));
        }
        sync.close();
        async.close();
    }

    /** LOOP draws on the render thread's vsync as the clock advances; render() is MANUAL only. */
    @Test
    public void loopMode_drawsAsTheClockAdvances() throws InterruptedException {
        final CountDownLatch drawn = new CountDownLatch(1);
        // No setRenderMode call is made, so the player stays in its default LOOP mode, in which
        // render() throws.
        mPlayer.use(mPhotoInput, frameOutput(FrameOutput.ReadBufferMode.SYNC));
        mPlayer.setRenderStatusCallback((success, timestamp) -> {
            if (success) {
                drawn.countDown();
            }
        });
        assertThrows(RuntimeException.class, mPlayer::render);

        mPhotoInput.take(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        mPlayer.play();
        // Moving the Robolectric clock on by 100 ms makes a draw due on the render thread; the
        // latch then waits for it, because the draw is asynchronous.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));

        assertTrue(drawn.await(5, TimeUnit.SECONDS));
        assertEquals(1, mFrames.size());
    }

    /**
     * close() in LOOP mode returns while a vsync draw waits for the player: the input is detached
     * just as the next draw comes due, and close() must not hold the lock that the draw waits for.
     */
    @Test
    public void loopMode_closeReturnsWhileADrawWaits() throws InterruptedException {
        // A separate Player so that this test controls its close(); tearDown still closes mPlayer,
        // which this test never touches.
        final Player player = new Player();
        final PhotoInput input = new PhotoInput() {
            @Override
            public void detach() {
                super.detach();
                // The draw is made due just as the input detaches, and the loop then polls up to
                // 200 times at 10 ms (2 s) until the render thread is BLOCKED on a lock.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    for (int i = 0; i < 200 && !renderThreadBlocked(); i++) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        final CountDownLatch drawn = new CountDownLatch(1);
        player.use(input, frameOutput(FrameOutput.ReadBufferMode.SYNC));
        // Any status counts, drawn or not, because the latch only shows that the render thread has
        // reached its draw loop.
        player.setRenderStatusCallback((success, timestamp) -> drawn.countDown());
        player.play();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(drawn.await(5, TimeUnit.SECONDS));

        // close() runs on its own thread so that a hang can be detected through join(5000) instead
        // of stalling the whole test run.
        final Thread closer = new Thread(player::close);
        closer.start();
        closer.join(5000);
        // Read before the interrupt, so the result reflects only the 5-second wait.
        final boolean hung = closer.isAlive();
        // Interrupting a hung close() ends its wait, so the render thread can go on.
        closer.interrupt();
        assertFalse("close() hung", hung);
    }

    private static boolean renderThreadBlocked() {
        // The thread is found by name among all live threads; BLOCKED means waiting to enter a
        // monitor, unlike the WAITING or TIMED_WAITING states of sleep or wait.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread ->
                thread.getName().equals("PlayerAPIRenderThread") && thread.getState() == Thread.State.BLOCKED);
    }

    /** A stream frame's time reaches the render target, for FrameData and pixel buffers. */
    @Test
    public void streamFrameTime_reachesTheRenderTarget() {
        final StreamInput input = new StreamInput();
        final List<Long> frameTimes = new ArrayList<>();
        // The lambda is the whole output: it records the frame time that each render target
        // carries.
        useManual(input, target -> frameTimes.add(target.getFrameTimeNanos()));
        mPlayer.play();

        final FrameData frameData = FrameData.create();
        frameData.addFullImg(new FullImageData(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                new FullImageData.Orientation()));
        // This frame number reappears in the status as "true 7".
        frameData.addFrameNumber(7);
        input.push(frameData, 1_000L);
        assertTrue(mPlayer.render());
        // A bare pixel buffer carries no FrameData, yet its push time still reaches the target.
        input.push(rgbaBuffer(64, 48), 2_000L);
        assertTrue(mPlayer.render());

        assertEquals(Arrays.asList(1_000L, 2_000L), frameTimes);
        assertEquals("true 7", mStatuses.get(0));
    }

    /** Load, loadAsync, evalJs, volume, pause and play, close. */
    @Test
    public void effects_loadEvalPlayPauseAndClose() throws Throwable {
        final List<String> results = new ArrayList<>();
        // With no effect loaded, the callback is not called at all.
        mPlayer.evalJs("1", results::add);
        assertTrue(results.isEmpty());

        final String firstPath = effectFolder("first", "'one'").getPath();
        // load returns an Effect whose url is the folder path it was given.
        assertEquals(firstPath, mPlayer.load(firstPath).url());
        mPlayer.evalJs("name()", results::add);

        final List<Effect> activated = new ArrayList<>();
        final Effect second = mPlayer.loadAsync(effectFolder("second", "'two'").getPath(), activated::add);
        // The callback has already run by the time loadAsync returns, because its result is read
        // on the very next line.
        assertSame(second, activated.get(0));
        mPlayer.evalJs("name()", results::add);
        // Each evalJs ran against the effect loaded at that moment, which gives "one" before
        // "two".
        assertEquals(Arrays.asList("one", "two"), results);

        final EffectPlayer effectPlayer = mPlayer.getEffectPlayer();
        mPlayer.setEffectVolume(0.25f);
        // The volume is read back from the effect manager stub's stored value with a delta of 0,
        // so it must match exactly.
        assertEquals(0.25f, Shadow.<ShadowEffectManager>extract(effectPlayer.effectManager()).getEffectVolume(), 0f);

        useManual(mPhotoInput, frameOutput(FrameOutput.ReadBufferMode.SYNC));
        mPhotoInput.take(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        mPlayer.play();
        mPlayer.pause();
        // While paused, render() returns false and records "false -1", the first status checked
        // below.
        assertFalse(mPlayer.render());
        mPlayer.play();
        assertTrue(mPlayer.render());
        assertEquals("false -1", mStatuses.get(0));

        // After close() the effect player is STOPPED and getEffectPlayer() returns null, so
        // tearDown skips its own close().
        mPlayer.close();
        assertEquals(EffectPlayerPlaybackState.STOPPED, effectPlayer.getPlaybackState());
        assertNull(mPlayer.getEffectPlayer());
        // VerifyCloseable: a closed object finalizes quietly, an unclosed one throws.
        mPlayer.finalize();
        // This new FrameOutput is never closed, so its finalize throws.
        assertThrows(Throwable.class, () -> frameOutput(FrameOutput.ReadBufferMode.SYNC).finalize());
    }

    /** use(...) skips null and repeated outputs; use(null) clears outputs, or the input. */
    @Test
    public void use_skipsNullsAndDuplicates_andNullClears() {
        final List<String> presented = new ArrayList<>();
        final IOutput a = target -> presented.add("a");
        final IOutput b = target -> presented.add("b");
        // The null and the second a are skipped, and addOutput(b) adds nothing, so each output
        // presents exactly once per render.
        useManual(mPhotoInput, a, null, a, b);
        mPlayer.addOutput(b);
        mPlayer.play();
        mPhotoInput.take(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertTrue(mPlayer.render());
        assertEquals(Arrays.asList("a", "b"), presented);

        // The cast selects the output overload; with no outputs left, render() returns false.
        mPlayer.use((IOutput) null);
        mPhotoInput.take(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertFalse(mPlayer.render());
        mPlayer.use(a);
        // Clearing the input also clears the effect player stub's frame processor, and with no
        // input render() returns false even though output a is back.
        mPlayer.use((IInput) null);
        assertFalse(mPlayer.render());
        assertNull(Shadow.<ShadowEffectPlayer>extract(mPlayer.getEffectPlayer()).getFrameProcessor());
        // Neither later render presented anything.
        assertEquals(Arrays.asList("a", "b"), presented);
    }

    private File effectFolder(String name, String result) throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so each name is used once
        // per test.
        final File folder = mFolder.newFolder(name);
        // config.js defines name() to return the given literal, which evalJs("name()") then
        // reports.
        Files.writeString(new File(folder, "config.js").toPath(), "function name() { return " + result + "; }");
        return folder;
    }

    /** A YUV_420_888 camera image of three planes, as an ImageReader gives it. */
    private static final class TestImage extends Image {
        private final int mWidth;
        private final int mHeight;

        TestImage(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public Plane[] getPlanes() {
            // Y uses the full width as its row stride and U and V use half of it; 320x240 gives
            // 76800 bytes of Y and 19200 bytes each of U and V, all zero.
            return new Plane[]{plane(mWidth, mWidth * mHeight), plane(mWidth / 2, mWidth * mHeight / 4),
                    plane(mWidth / 2, mWidth * mHeight / 4)};
        }

        private static Plane plane(int rowStride, int size) {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    // A pixel stride of 1 makes the chroma planar rather than interleaved.
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public void close() {
        }
    }
}
