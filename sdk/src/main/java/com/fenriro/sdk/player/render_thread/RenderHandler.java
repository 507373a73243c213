/*
 * Routes work for a RenderThread: shutdown, plain runnables and draw runnables are posted as
 * messages, and handleMessage looks up the target thread for each message and drops the message
 * with a log when getThread returns null.
 */
package com.fenriro.sdk.player.render_thread;

import android.os.Message;

import com.fenriro.sdk.internal.WeakHandler;
import com.fenriro.sdk.internal.utils.Logger;

public class RenderHandler extends WeakHandler<RenderThread> {

    private final static int MSG_SHUTDOWN = 0;
    private final static int MSG_RUNNABLE = 1;
    private final static int MSG_DRAW = 2;

    RenderHandler(RenderThread target) {
        super(target);
    }

    public void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    public void sendRunnable(Runnable runnable) {
        sendMessage(obtainMessage(MSG_RUNNABLE, runnable));
    }

    public void sendDraw(Runnable runnable) {
        // Pending draws are coalesced. Removing any queued MSG_DRAW first leaves at most one draw
        // waiting, so only the newest draw runnable runs. MSG_RUNNABLE messages are never removed,
        // so every one of them runs in order.
        removeMessages(MSG_DRAW);
        sendMessage(obtainMessage(MSG_DRAW, runnable));
    }

    @Override
    public void handleMessage(Message msg) {
        final RenderThread thread = getThread();
        if (thread == null) {
            Logger.e("No render thread");
            return;
        }

        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.getHandler().removeCallbacksAndMessages(null);
                thread.shutdown();
                break;
            case MSG_RUNNABLE:
            case MSG_DRAW:
                thread.handleRunnable((Runnable) msg.obj);
                break;
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
