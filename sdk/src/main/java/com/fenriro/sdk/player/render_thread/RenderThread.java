/*
 * A named worker thread that carries its posted work through a RenderHandler. constructHandler
 * binds a new handler to this thread, handleRunnable runs each runnable inline, and shutdown logs
 * before handing over to the base class.
 */
package com.fenriro.sdk.player.render_thread;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.utils.Logger;

public class RenderThread extends BaseWorkThread<RenderHandler> {
    private static final String TAG = "PlayerAPIRenderThread";

    public RenderThread() {
        super(TAG);
        Logger.d("PlayerAPIRenderThread RenderThread()");
    }

    @Override
    @NonNull
    protected RenderHandler constructHandler() {
        return new RenderHandler(this);
    }

    @Override
    public void shutdown() {
        Logger.d("PlayerAPIRenderThread shutdown()");
        super.shutdown();
    }

    void handleRunnable(Runnable runnable) {
        runnable.run();
    }
}
