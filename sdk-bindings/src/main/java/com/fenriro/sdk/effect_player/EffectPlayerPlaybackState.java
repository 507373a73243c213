package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/** Playback state of an EffectPlayer: playbackPlay, playbackPause and playbackStop lead to ACTIVE, PAUSED and STOPPED. */
@Keep
public enum EffectPlayerPlaybackState {
    ACTIVE,
    PAUSED,
    STOPPED
}
