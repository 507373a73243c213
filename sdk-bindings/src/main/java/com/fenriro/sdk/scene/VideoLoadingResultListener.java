package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Listener for the result of Video.load / Video.loadByFd. */
@Keep
public interface VideoLoadingResultListener {
}
