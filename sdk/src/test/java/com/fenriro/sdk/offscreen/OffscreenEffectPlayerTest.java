/*
 * Builds OffscreenEffectPlayer instances either from a size and a token alone or around an
 * EffectPlayer the test keeps. Each gets a listener that pushes every ImageProcessResult onto a
 * queue from a HandlerThread. The tests then feed frames, camera images and effect or playback
 * calls, and check what comes back or what the EffectPlayer now holds. Every wait is bounded by
 * TIMEOUT_MS, and tearDown releases each player and joins its thread so that none outlives its
 * test.
 */
package com.fenriro.sdk.offscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.stubs.ShadowEffectManager;
import com.fenriro.sdk.stubs.ShadowUtilityManager;
import com.fenriro.sdk.types.FullImageData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The offscreen player's jobs on the engine stand-in. The player thread and the listener's
 * HandlerThread run for real in Robolectric's PAUSED looper mode, so the tests wait on them.
 */
@RunWith(RobolectricTestRunner.class)
public class OffscreenEffectPlayerTest {

    /**
     * Upper bound on every wait here: result polls, thread joins, waitUntil and the release latch.
     */
    private static final long TIMEOUT_MS = 5000;

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Every player made through listen is kept here so tearDown can release it even when the test
     * fails.
     */
    private final List<OffscreenEffectPlayer> mPlayers = new ArrayList<>();
    /**
     * Filled on the listener thread and drained one result at a time by nextResult.
     */
    private final BlockingQueue<ImageProcessResult> mResults = new LinkedBlockingQueue<>();
    /**
     * Started by listen; a thread can be started only once, so each test may call listen just
     * once.
     */
    private final HandlerThread mListenerThread = new HandlerThread("listener");
    /**
     * Written on the listener thread and read on the test thread, hence volatile.
     */
    private volatile Thread mListenerCallThread;
    /**
     * Set by newPlayer; it stays null for a player built from a size and a token.
     */
    private EffectPlayer mEffectPlayer;

    @After
    public void tearDown() throws InterruptedException {
        for (OffscreenEffectPlayer player : mPlayers) {
            // Release comes first so that the player threads can end before they are joined.
            player.release();
        }
        // Player threads are found by name, and each join waits at most TIMEOUT_MS.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("OffscreenEffectPlayerThread")) {
                thread.join(TIMEOUT_MS);
            }
        }
        // Lets the queued listener messages run, then ends the looper.
        mListenerThread.quitSafely();
    }

    @Test
    public void configPlayerStartsTheSdkAndProcessesFrames() throws Exception {
        // This constructor makes its own engine player from the size and the token, so
        // mEffectPlayer stays null.
        OffscreenEffectPlayer player = listen(new OffscreenEffectPlayer(mContext,
                OffscreenEffectPlayerConfig.newBuilder(new Size(1280, 720), null).build(), "client-token"));

        assertEquals("client-token", ShadowUtilityManager.getClientToken());
        // No release callback is given, and the timestamp 7 must come back unchanged on the
        // result.
        player.processFullImageData(rgbaFrame(16, 8, CameraOrientation.DEG_0), null, 7);
        assertEquals(7, nextResult().getTimestamp());
    }

    @Test
    public void rgbaFrameReachesTheListenerOnItsHandler() throws Exception {
        AtomicReference<ByteBuffer> allocated = new AtomicReference<>();
        // The allocator is given the byte size the result needs; the buffer it returns is kept so
        // the result can be checked to use it.
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(
                size -> { allocated.set(ByteBuffer.allocateDirect(size)); return allocated.get(); }).build());

        player.processFullImageData(rgbaFrame(64, 48, CameraOrientation.DEG_0), null, 3);
        ImageProcessResult result = nextResult();

        // The callback ran on the handler's thread, not on the player thread.
        assertSame(mListenerThread, mListenerCallThread);
        assertEquals(OEPImageFormat.RGBA, result.getFormat());
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
        assertEquals(1, result.getPlaneCount());
        assertArrayEquals(new int[]{4}, result.getPixelStrides());
        // 64 pixels of 4 bytes make a 256-byte row with nothing added.
        assertArrayEquals(new int[]{64 * 4}, result.getRowStrides());
        assertEquals(0, result.getOffsetOfPlane(0));
        assertSame(allocated.get(), result.getBuffer());
        // The single plane spans 64 * 48 * 4 = 12288 bytes.
        assertEquals(64 * 48 * 4, result.getPlaneBuffer(0).remaining());
        assertEquals(0, result.getOrientation().getImageOrientationAngle());
    }

    @Test
    public void yuvFrameGivesEachAskedI420Format() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());
        // 100 is not a multiple of 8, so rows are padded to 104 bytes
        FullImageData frame = yuvFrame(100, 60, CameraOrientation.DEG_90, ColorRange.FULL, ColorStd.BT601);

        // The same frame is sent once per I420 variant, and each result must name the format that
        // was asked for.
        for (OEPImageFormat format : new OEPImageFormat[]{OEPImageFormat.I420_BT601_FULL,
                OEPImageFormat.I420_BT601_VIDEO, OEPImageFormat.I420_BT709_FULL, OEPImageFormat.I420_BT709_VIDEO}) {
            player.processFullImageData(frame, null, format, 5);
            ImageProcessResult result = nextResult();

            assertEquals(format, result.getFormat());
            assertEquals(100, result.getWidth());
            assertEquals(60, result.getHeight());
            assertEquals(3, result.getPlaneCount());
            assertArrayEquals(new int[]{1, 1, 1}, result.getPixelStrides());
            // The chroma planes share the luma row stride of 104, though each of their rows holds
            // only 50 pixels.
            assertArrayEquals(new int[]{104, 104, 104}, result.getRowStrides());
            // Plane 2 follows the Y plane (104 * 60 = 6240 bytes) and the U plane (104 * 30 = 3120
            // bytes), so it starts at 9360.
            assertEquals(104 * 60 + 104 * 30, result.getOffsetOfPlane(2));
            assertEquals(50, result.getWidthOfPlane(2));
            assertEquals(104 * 30, result.getPlaneBuffer(2).remaining());
            // DEG_90 gives rotation index 1.
            assertEquals(1, result.getOrientation().getRotationIndex());
        }
        // the player draws the frame upright
        assertEquals(60, mEffectPlayer.effectManager().surfaceSize().getWidth());
        assertEquals(100, mEffectPlayer.effectManager().surfaceSize().getHeight());
    }

    @Test
    public void framesWaitingBehindNewerOnesAreSkippedButReleased() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());

        // With skipping, frame 2 is dropped because frame 3 is queued behind it; without skipping,
        // every frame is drawn.
        assertEquals(List.of(1L, 3L), processBehindBusyThread(player, true));
        assertEquals(List.of(1L, 2L, 3L), processBehindBusyThread(player, false));
    }

    /**
     * Frame 1 holds the player thread in its release callback while frames 2 and 3 are queued.
     * Returns the timestamps that reached the listener, after checking all three were released.
     */
    private List<Long> processBehindBusyThread(OffscreenEffectPlayer player, boolean skippable) throws Exception {
        // Written from the player thread, so it is synchronized.
        List<Long> released = Collections.synchronizedList(new ArrayList<>());
        // Frame 1's release callback waits on this latch, which keeps the player thread busy until
        // the test counts it down.
        CountDownLatch busy = new CountDownLatch(1);
        for (long ts = 1; ts <= 3; ts++) {
            final long frame = ts;
            // Release callbacks run on the player thread, as releaseEndsThePlayerThread shows.
            ReleaseCallback callback = () -> {
                released.add(frame);
                if (frame == 1) {
                    awaitQuietly(busy);
                }
            };
            if (skippable) {
                player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_0), callback, frame);
            } else {
                player.processFullImageDataNoSkip(rgbaFrame(8, 8, CameraOrientation.DEG_0), callback, frame);
            }
            // frame 1 is being drawn before frames 2 and 3 are sent
            waitUntil(() -> !released.isEmpty());
        }
        // Frames 2 and 3 are now both queued, so freeing the thread lets the player choose between
        // them.
        busy.countDown();
        List<Long> processed = new ArrayList<>();
        // Reads results until frame 3 arrives, the last frame drawn in either mode; if frame 3
        // never comes, nextResult fails.
        while (processed.isEmpty() || processed.get(processed.size() - 1) != 3L) {
            processed.add(nextResult().getTimestamp());
        }
        // Skipped frames are still released, in the order they were sent.
        assertEquals(List.of(1L, 2L, 3L), released);
        return processed;
    }

    @Test
    public void cameraImageIsProcessedWithItsOrientation() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());
        // A reader holding at most one 64x48 YUV_420_888 image.
        ImageReader reader = ImageReader.newInstance(64, 48, ImageFormat.YUV_420_888, 1);
        Surface surface = reader.getSurface();
        // Posting a canvas queues an image for acquireLatestImage to return.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        Image image = reader.acquireLatestImage();
        // Under Robolectric the acquired image has no planes, so three are set by reflection
        // before the player reads it.
        givePlanes(image);
        long timestamp = image.getTimestamp();
        // A 90-degree front camera frame that needs mirroring.
        ImageOrientation orientation = ImageOrientation.getForCameraFrame(90, 0, true);

        player.processImage(image, orientation);
        ImageProcessResult result = nextResult();

        // A YUV_420_888 image maps to I420_BT601_FULL.
        assertEquals(OEPImageFormat.I420_BT601_FULL, result.getFormat());
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
        assertEquals(timestamp, result.getTimestamp());
        // The orientation passed in comes back as the same object.
        assertSame(orientation, result.getOrientation());
        // For a camera image, the surface keeps the 720 width the effect player was created with.
        assertEquals(720, mEffectPlayer.effectManager().surfaceSize().getWidth());
        // the player closed the image once its frame was queued
        assertThrows(IllegalStateException.class, image::getPlanes);
    }

    /**
     * Robolectric's ImageReader images have no planes; this gives one the three planes that a
     * camera fills, in heap buffers.
     */
    private static void givePlanes(Image image) {
        // The plane class is hidden, so it is loaded by name through the image's class loader.
        Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                "android.media.ImageReader$SurfaceImage$SurfacePlane");
        Object planes = Array.newInstance(planeClass, 3);
        for (int i = 0; i < 3; i++) {
            // Plane 0 has full rows and columns, and planes 1 and 2 are half size each way, so a
            // 64x48 image gets 3072, 768 and 768 bytes.
            int rowStride = i == 0 ? image.getWidth() : image.getWidth() / 2;
            int rows = i == 0 ? image.getHeight() : image.getHeight() / 2;
            // Each plane gets its owning image, its row stride, a pixel stride of 1 and its
            // buffer.
            Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, rowStride),
                    ClassParameter.from(int.class, 1),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.allocate(rowStride * rows))));
        }
        // Replaces the image's plane array so that the player finds three planes.
        ReflectionHelpers.setField(image, "mPlanes", planes);
    }

    @Test
    public void effectCallsReachTheEffect() throws Exception {
        // config.js defines onMessage, which stores its argument in got, so evaluating got shows
        // whether the call arrived.
        File effect = mFolder.newFolder("effect");
        Files.writeString(new File(effect, "config.js").toPath(),
                "var got = 'none';\nfunction onMessage(p) { got = p; }\n");
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());
        BlockingQueue<String> js = new LinkedBlockingQueue<>();

        // The three calls are sent in order; the result of evalJs arrives on the callback, which
        // adds it to js.
        player.loadEffect(effect.getPath());
        player.callJsMethod("onMessage", "hello");
        player.evalJs("got", js::add);

        // Getting hello means callJsMethod ran before evalJs read the variable.
        assertEquals("hello", js.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        assertEquals(effect.getPath(), mEffectPlayer.effectManager().current().url());
        player.unloadEffect();
        // The test polls until no effect is current, since the unload may take effect after the
        // call returns.
        waitUntil(() -> mEffectPlayer.effectManager().current() == null);
    }

    /**
     * Records the presentation times that frames are sent to a window surface with.
     */
    @Implements(EGLExt.class)
    public static class ShadowPresentationTime {
        /**
         * Static and synchronized, because it is filled on the player thread; the test that
         * installs this shadow clears it first.
         */
        static final List<Long> sTimes = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
            // Reports success so that drawing goes on.
            sTimes.add(time);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowPresentationTime.class)
    public void surfaceTextureGetsEachFrameWithItsRotation() throws Exception {
        ShadowPresentationTime.sTimes.clear();
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());

        // A window surface made from texture name 0.
        player.setSurfaceTexture(new SurfaceTexture(0));
        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_270), null, 10);
        nextResult();
        // With the surface removed, frame 20 is drawn for the listener but never presented, so
        // only one time is recorded.
        player.setSurfaceTexture(null);
        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_270), null, 20);
        nextResult();

        // frame 10 (0b1010) carries rotation index 3 in its two lowest bits
        assertEquals(List.of(11L), ShadowPresentationTime.sTimes);
    }

    @Test
    public void playbackAndAudioReachTheEffectPlayer() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());
        // The shadow of the effect manager exposes the volume that enableAudio sets.
        ShadowEffectManager manager = Shadow.extract(mEffectPlayer.effectManager());

        // Each playback call takes effect later, so the test polls for the state it expects.
        player.playbackPause();
        waitUntil(() -> mEffectPlayer.getPlaybackState() == EffectPlayerPlaybackState.PAUSED);
        player.playbackStop();
        waitUntil(() -> mEffectPlayer.getPlaybackState() == EffectPlayerPlaybackState.STOPPED);
        // Audio is turned off before play, so once the state is ACTIVE the volume must already be
        // 0.
        player.enableAudio(false);
        player.playbackPlay();
        waitUntil(() -> mEffectPlayer.getPlaybackState() == EffectPlayerPlaybackState.ACTIVE);
        // Compared exactly, with a delta of 0.
        assertEquals(0.f, manager.getEffectVolume(), 0.f);
    }

    @Test
    public void framesAreStillProcessedAfterPlaybackPauseOrStop() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());

        // Pausing or stopping playback must not stop frames from being drawn and delivered.
        player.playbackPause();
        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_0), null, 1);
        assertEquals(1, nextResult().getTimestamp());
        player.playbackStop();
        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_0), null, 2);
        assertEquals(2, nextResult().getTimestamp());
    }

    /**
     * Reads the framebuffer as grey pixels of value 7, from the buffer's position on, as GL does.
     */
    @Implements(GLES20.class)
    public static class ShadowReadPixelsGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Writing stops at the buffer's limit or after width * height * 4 bytes, whichever
            // comes first; an 8x8 read fills 256 bytes.
            ByteBuffer bytes = (ByteBuffer) pixels;
            for (int i = bytes.position(); i < Math.min(bytes.limit(), bytes.position() + width * height * 4); i++) {
                bytes.put(i, (byte) 7);
            }
        }
    }

    @Test
    @Config(shadows = ShadowReadPixelsGLES20.class)
    public void debugSavingWritesThePlayerAndResultFramesAfterTheRead() throws Exception {
        // setDebugSaveFrames(true) makes the player write JPEG files of its frames to the app's
        // external files folder.
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).setDebugSaveFrames(true).build());

        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_0), null, 1);
        ByteBuffer buffer = nextResult().getBuffer();
        // The position is back at 0 after the read and the saves, so the listener sees the whole
        // frame.
        assertEquals(0, buffer.position());
        // Byte 255, the last byte of an 8x8 RGBA frame, holds 7, so the read covered the full
        // frame.
        assertEquals(7, buffer.get(8 * 8 * 4 - 1));

        File dir = mContext.getExternalFilesDir(null);
        // The first frame is numbered 0000 and saved twice, once as the player's frame and once as
        // the result.
        assertTrue(new File(dir, "0000player.jpg").length() > 0);
        assertTrue(new File(dir, "0000result.jpg").length() > 0);
    }

    @Test
    public void releaseEndsThePlayerThread() throws Exception {
        OffscreenEffectPlayer player = newPlayer(OffscreenSimpleConfig.newBuilder(null).build());
        AtomicReference<Thread> playerThread = new AtomicReference<>();
        // The release callback records the thread it runs on, which is the player thread.
        player.processFullImageData(rgbaFrame(8, 8, CameraOrientation.DEG_0),
                () -> playerThread.set(Thread.currentThread()), 1);
        nextResult();

        player.release();
        // A bounded wait for the player thread to end after release.
        playerThread.get().join(TIMEOUT_MS);

        assertFalse(playerThread.get().isAlive());
        // The EffectPlayer's destroyed flag shows that release also destroyed it.
        assertTrue(ReflectionHelpers.<AtomicBoolean>getField(mEffectPlayer, "destroyed").get());
    }

    private OffscreenEffectPlayer newPlayer(OffscreenSimpleConfig config) {
        // The EffectPlayer is 720 by 1280, while the offscreen player gets 1280 by 720.
        mEffectPlayer = EffectPlayer.create(EffectPlayerConfiguration.create(720, 1280));
        return listen(new OffscreenEffectPlayer(mContext, mEffectPlayer, new Size(1280, 720), config));
    }

    private OffscreenEffectPlayer listen(OffscreenEffectPlayer player) {
        // Registered first so that tearDown releases the player even if a later step fails.
        mPlayers.add(player);
        // Starts the listener thread; a second call in the same test would throw.
        mListenerThread.start();
        // The listener records its thread and the result, and the Handler makes it run on the
        // listener thread.
        player.setImageProcessListener(result -> {
            mListenerCallThread = Thread.currentThread();
            mResults.add(result);
        }, new Handler(mListenerThread.getLooper()));
        return player;
    }

    private ImageProcessResult nextResult() throws InterruptedException {
        ImageProcessResult result = mResults.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // Fails with "no processed frame" when nothing arrives within TIMEOUT_MS.
        assertNotNull("no processed frame", result);
        return result;
    }

    private static FullImageData rgbaFrame(int width, int height, CameraOrientation orientation) {
        // Tight rows of width * 4 bytes in a zeroed direct buffer.
        return new FullImageData(ByteBuffer.allocateDirect(width * height * 4), new Size(width, height),
                width * 4, new FullImageData.Orientation(orientation));
    }

    private static FullImageData yuvFrame(int width, int height, CameraOrientation orientation,
                                          ColorRange range, ColorStd std) {
        // Three tight planes: Y of width * height bytes, and U and V each a quarter of that, with
        // row strides width and width / 2 and a pixel stride of 1. A 100x60 frame gets 6000, 1500
        // and 1500 bytes.
        return new FullImageData(new Size(width, height), ByteBuffer.allocateDirect(width * height),
                ByteBuffer.allocateDirect(width * height / 4), ByteBuffer.allocateDirect(width * height / 4),
                width, width / 2, width / 2, 1, 1, 1, new FullImageData.Orientation(orientation), null, range, std);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails with "timed out" once TIMEOUT_MS has passed.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /**
     * Swallows an interrupt but sets the flag again so the thread can still see it; an await that
     * times out simply returns and the callback goes on.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
