package com.fenriro.sdk.internal.threads;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.internal.BaseWorkThread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Simple Thread class
 */
public class SimpleThread extends BaseWorkThread<SimpleThreadHandler> {

    private static final String TAG = "SimpleThread";

    private final String mThreadName;

    public SimpleThread(@NonNull String threadName) {
        super(threadName);
        mThreadName = threadName;
    }

    @NonNull
    @Override
    protected SimpleThreadHandler constructHandler() {
        return new SimpleThreadHandler(this);
    }

    /**
     * Run a {@link Runnable} on the underlying thread asynchronously.
     * If called from the underlying thread, the runnable is run immediately.
     */
    public void runAsync(Runnable r) {
        // A call made on the worker thread runs inline, so runAndWait* called from there does not
        // block on its own queue.
        if (getId() == Thread.currentThread().getId()) {
            handleRunnable(r);
        } else {
            getHandler().sendRunnable(r);
        }
    }

    /**
     * Run a {@link Callable} on the underlying thread asynchronously and wait for it to return.
     */
    @Nullable
    public <T> T runAndWaitForResult(Callable<T> c) {
        // Returns null both on failure or interruption and when the callable itself returns null.
        RunnableFuture<T> f = new FutureTask<>(c);
        runAsync(f);
        try {
            return f.get();
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG,"runAndWaitForResult() " + mThreadName + " error: " + e);
            return null;
        }
    }

    /**
     * Run a {@link Runnable} on the underlying thread asynchronously and wait for it to return.
     */
    public void runAndWaitForFinish(Runnable r) {
        // Failures and interruption are only logged, never rethrown to the caller.
        RunnableFuture<?> f = new FutureTask<>(r, null);
        runAsync(f);
        try {
            f.get();
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG,"runAndWaitForFinish() " + mThreadName + e.getMessage());
        }
    }

    void handleRunnable(Runnable r) {
        r.run();
    }
}
