/*
 * Handler that holds its work thread through a weak reference, so the handler alone does not keep
 * that thread alive.
 */
package com.fenriro.sdk.internal;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakHandler<WT extends BaseWorkThread<?>> extends Handler {

    private final WeakReference<WT> mWeakThread;

    public WeakHandler(WT thread) {
        mWeakThread = new WeakReference<>(thread);
    }

    /**
     * Returns null once the thread has been garbage collected.
     */
    @Nullable
    public WT getThread() { return mWeakThread.get(); }
}
