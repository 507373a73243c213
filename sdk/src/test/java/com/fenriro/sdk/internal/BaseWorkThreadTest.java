/*
 * Tests BaseWorkThread through RecordingThread, a subclass that logs its preRunInit and
 * postRunClear hooks and the thread each of them runs on. The tests check that startAndGetHandler
 * returns a handler on the new thread's looper, that posted work runs on that thread, and that
 * shutdown ends the loop and then runs postRunClear. The tests wait for the worker with latches
 * and joins, each bounded by TIMEOUT_MS. tearDown shuts down any thread a test left running.
 */
package com.fenriro.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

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
import java.util.concurrent.atomic.AtomicReference;

/**
 * In Robolectric's PAUSED looper mode a background looper runs for real on its own thread, so
 * the tests wait on that thread rather than idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWorkThreadTest {

    /**
     * Bound on every wait for the worker thread, in milliseconds.
     */
    private static final long TIMEOUT_MS = 5000;

    private static class RecordingThread extends BaseWorkThread<Handler> {
        /**
         * The worker thread writes this list while the test thread reads it, so it is
         * synchronized.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
        volatile Thread mPreRunThread;
        volatile Thread mPostRunThread;

        RecordingThread() {
            super("BaseWorkThreadTest");
        }

        @NonNull
        @Override
        protected Handler constructHandler() {
            // Uses the looper of the thread that calls it, and the first test shows this is the
            // worker's own looper and not the main one.
            return new Handler(Looper.myLooper());
        }

        @Override
        protected void preRunInit() {
            mPreRunThread = Thread.currentThread();
            mEvents.add("preRunInit");
        }

        @Override
        protected void postRunClear() {
            mPostRunThread = Thread.currentThread();
            mEvents.add("postRunClear");
        }
    }

    private RecordingThread mThread;

    @After
    public void tearDown() throws InterruptedException {
        // Some tests have already ended the thread, and a test that fails early may leave it null.
        if (mThread != null && mThread.isAlive()) {
            mThread.shutdown();
            mThread.join(TIMEOUT_MS);
        }
    }

    @Test
    public void startAndGetHandler_returnsHandlerOfTheThreadsLooper() {
        mThread = new RecordingThread();

        Handler handler = mThread.startAndGetHandler();

        assertSame(mThread, handler.getLooper().getThread());
        assertNotSame(Looper.getMainLooper(), handler.getLooper());
        assertSame(handler, mThread.getHandler());
    }

    @Test
    public void postedRunnable_runsOnTheThread() throws InterruptedException {
        mThread = new RecordingThread();
        Handler handler = mThread.startAndGetHandler();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);

        handler.post(() -> {
            ranOn.set(Thread.currentThread());
            ran.countDown();
        });

        // A false result here means the runnable did not run within the timeout.
        assertTrue(ran.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        assertSame(mThread, ranOn.get());
    }

    @Test
    public void preRunInitAndPostRunClear_runOnTheThreadAroundTheLoop() throws InterruptedException {
        mThread = new RecordingThread();
        Handler handler = mThread.startAndGetHandler();
        // preRunInit has finished by the time the handler is handed out.
        assertEquals(Collections.singletonList("preRunInit"), new ArrayList<>(mThread.mEvents));

        // The two posts run in order, so "message" is logged before the shutdown runs.
        handler.post(() -> mThread.mEvents.add("message"));
        // Shut down from a message, the way the SDK's handlers do it.
        handler.post(mThread::shutdown);
        // Waits for the worker to finish, so postRunClear has been logged before the list is
        // checked.
        mThread.join(TIMEOUT_MS);

        assertEquals(Arrays.asList("preRunInit", "message", "postRunClear"), mThread.mEvents);
        assertSame(mThread, mThread.mPreRunThread);
        assertSame(mThread, mThread.mPostRunThread);
    }

    @Test
    public void shutdown_quitsTheLoopAndTheThreadEnds() throws InterruptedException {
        mThread = new RecordingThread();
        mThread.startAndGetHandler();
        assertTrue(mThread.isAlive());

        // This time the shutdown comes from the test thread and not from a message on the worker.
        mThread.shutdown();
        mThread.join(TIMEOUT_MS);

        assertFalse(mThread.isAlive());
        assertTrue(mThread.mEvents.contains("postRunClear"));
    }
}
