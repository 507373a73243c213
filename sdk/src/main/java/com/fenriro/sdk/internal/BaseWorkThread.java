package com.fenriro.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A thread with its own {@link Looper}. Work reaches it through the handler that subclasses build
 * in {@link #constructHandler()}; {@link #shutdown()} ends the loop and with it the thread.
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {

    private final Object mStartLock = new Object();
    private boolean mReady = false;

    /**
     * Set on this thread before the loop starts and read by the threads that send work.
     */
    private volatile H mHandler;

    public BaseWorkThread(@NonNull String name) {
        super(name);
    }

    /**
     * Called on this thread once its looper is prepared, so a handler created here is bound to it.
     */
    @NonNull
    protected abstract H constructHandler();

    /**
     * Runs on this thread after the handler is made and before the loop starts.
     */
    protected void preRunInit() {
    }

    /**
     * Runs on this thread after the loop has ended.
     */
    protected void postRunClear() {
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = constructHandler();
        preRunInit();

        synchronized (mStartLock) {
            mReady = true;
            mStartLock.notifyAll();
        }

        Looper.loop();

        postRunClear();
    }

    /**
     * Starts the thread and blocks until its looper is about to run, so messages sent through the
     * returned handler are handled after preRunInit.
     */
    @NonNull
    public H startAndGetHandler() {
        start();
        boolean interrupted = false;
        synchronized (mStartLock) {
            while (!mReady) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    /**
     * Null until the thread has started and made its handler.
     */
    public H getHandler() {
        return mHandler;
    }

    /**
     * Quits the looper; messages still queued are dropped and postRunClear follows on this
     * thread. May be called from any thread once the handler exists.
     */
    public void shutdown() {
        mHandler.getLooper().quit();
    }
}
