/*
 * Sends work to a SimpleThread as messages. sendRunnable queues a Runnable that handleMessage runs
 * through the thread's handleRunnable. sendShutdown queues a stop that first clears pending
 * messages. When getThread() returns null, a message is only logged.
 */
package com.fenriro.sdk.internal.threads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.internal.WeakHandler;

public class SimpleThreadHandler extends WeakHandler<SimpleThread> {

    private static final String TAG = "SimpleThreadHandler";

    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_RUNNABLE = 1;

    SimpleThreadHandler(SimpleThread thread) {
        super(thread);
    }

    /**
     * Ask the SimpleThread to shut down.
     */
    public void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    /**
     * Send a {@link Runnable} to the SimpleThread.
     */
    public void sendRunnable(Runnable r) {
        sendMessage(obtainMessage(MSG_RUNNABLE, r));
    }

    @Override
    public void handleMessage(Message msg) {
        SimpleThread thread = getThread();
        if (thread != null) {
            if (msg.what == MSG_RUNNABLE) {
                thread.handleRunnable((Runnable) msg.obj);
            } else if (msg.what == MSG_SHUTDOWN) {
                // Drop pending messages before shutting the thread down
                Handler looperHandler = thread.getHandler();
                // A null token matches every queued callback and message, not only those carrying
                // a particular token.
                looperHandler.removeCallbacksAndMessages(null);
                thread.shutdown();
            } else {
                throw new RuntimeException("unknown message " + msg.what);
            }
        } else {
            Log.e(TAG,"No AudioVideoExtractorThread");
        }
    }

}
