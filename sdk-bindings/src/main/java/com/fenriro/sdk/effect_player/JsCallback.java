package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Implemented in Java and called by the engine with the result of Effect.evalJs.
 */
@Keep
public interface JsCallback {
    /**
     * @param result the script's result as a string.
     */
    void onResult(@NonNull String result);
}
