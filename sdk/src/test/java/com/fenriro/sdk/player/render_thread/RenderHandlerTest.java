/*
 * Runs a real RenderThread and checks how its RenderHandler orders and drops work. Each test first
 * parks the thread on a runnable that waits on mRelease, queues more work while the thread is
 * busy, then releases it and inspects mRan. Teardown opens the latch, sends shutdown and joins, so
 * no thread outlives its test.
 */
package com.fenriro.sdk.player.render_thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RenderHandlerTest {

    private final RenderThread mThread = new RenderThread();
    private final RenderHandler mHandler = mThread.startAndGetHandler();
    /**
     * Synchronized because the render thread writes the list while the test thread reads it.
     */
    private final List<String> mRan = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch mRelease = new CountDownLatch(1);

    @After
    public void tearDown() throws InterruptedException {
        // Released before shutdown. Otherwise the thread sits in block's wait for up to 5 s and
        // the join could time out.
        mRelease.countDown();
        mHandler.sendShutdown();
        mThread.join(5000);
    }

    /** Holds the render thread until mRelease, so what is sent meanwhile stays pending. */
    private void block() {
        mHandler.sendRunnable(() -> {
            try {
                // The wait is bounded, so the thread cannot hang forever if mRelease is never
                // counted down.
                mRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** A newer draw replaces a pending one; plain runnables all run, in order. */
    @Test
    public void sendDraw_keepsOnlyTheLatestPendingDraw() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        block();
        mHandler.sendDraw(() -> mRan.add("draw 1"));
        mHandler.sendRunnable(() -> mRan.add("runnable 1"));
        // draw 2 replaces draw 1 but runs at its own place in the queue, after runnable 1, not at
        // draw 1's earlier place.
        mHandler.sendDraw(() -> mRan.add("draw 2"));
        mHandler.sendRunnable(() -> mRan.add("runnable 2"));
        // Queued last, so its count-down shows that everything before it has run.
        mHandler.sendRunnable(done::countDown);
        mRelease.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("runnable 1", "draw 2", "runnable 2"), mRan);
    }

    /** Shutdown drops what was sent after it and ends the thread. */
    @Test
    public void sendShutdown_dropsPendingWorkAndEndsTheThread() throws InterruptedException {
        block();
        // Queued while the thread is blocked, so the draw and runnable sent after it never run.
        mHandler.sendShutdown();
        mHandler.sendDraw(() -> mRan.add("draw"));
        mHandler.sendRunnable(() -> mRan.add("runnable"));
        mRelease.countDown();

        mThread.join(5000);
        assertFalse(mThread.isAlive());
        assertTrue(mRan.isEmpty());
    }
}
