package com.fenriro.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.manager.FenriroSdkTouchListener;

/**
 * This OnTouchListener implementation is intended to use with a SurfaceView, TextureView or GLSurfaceView
 * through which an EffectPlayer's processed camera preview is visible.
 * <p/>
 * Touch events are forwarded to the player's {@link com.fenriro.sdk.effect_player.EffectPlayer}.
 */
public class PlayerTouchListener implements View.OnTouchListener {

    private final FenriroSdkTouchListener mTouchListener;

    public PlayerTouchListener(@NonNull Context context, @NonNull Player player) {
        // Obtained through a package-private Player method, so it reaches the EffectPlayer the
        // player has at construction.
        this.mTouchListener = Player.createTouchListener(context, player);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The wrapped listener's result decides whether the view consumes the event.
        return mTouchListener.onTouch(v, event);
    }

}
