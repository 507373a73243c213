package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Implemented in Java and called by the engine when an effect has been activated.
 */
@Keep
public interface EffectActivatedListener {
    /**
     * @param url url of the activated effect, as Effect.url() gives it.
     */
    void onEffectActivated(@NonNull String url);
}
