package com.fenriro.sdk.manager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.InputManager;
import com.fenriro.sdk.types.Touch;

import java.util.HashMap;

/**
 * Turns the touch events of a view into touches and gestures on the effect player's
 * {@link InputManager}. Touches are keyed by pointer id and positioned in view coordinates.
 * <p/>
 * Must be created on a thread with a Looper (the UI thread), because the gesture detectors post
 * their timers there.
 */
public class FenriroSdkTouchListener {

    /**
     * Names passed to {@link InputManager#onGestureEnded(String)}.
     */
    private static final String GESTURE_LONG_TAP = "LongTap";
    private static final String GESTURE_SCALE = "Scale";

    private final InputManager mInputManager;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    /**
     * Set by a long press and cleared when its touch ends, which ends the long tap gesture.
     */
    private boolean mLongTapInProgress = false;

    /**
     * Scale since the current scale gesture began. For example, spans of 100, 150 and 200 pixels
     * report 1.5 and then 2.
     */
    private float mScale = 1f;

    public FenriroSdkTouchListener(@NonNull Context context, @NonNull EffectPlayer effectPlayer) {
        mInputManager = effectPlayer.inputManager();

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                // e is the first down event of the double tap.
                mInputManager.onDoubleTapGesture(touchAt(e, 0));
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent e) {
                mLongTapInProgress = true;
                mInputManager.onLongTapGesture(touchAt(e, 0));
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                mScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // Returning true makes the next scale factor relative to this event, so the
                // factors multiply up to the scale since the gesture began.
                mScale *= detector.getScaleFactor();
                mInputManager.onScaleGesture(mScale);
                return true;
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                mInputManager.onGestureEnded(GESTURE_SCALE);
            }
        });
    }

    /**
     * Passes the event to the gesture detectors, then reports its touches: the pointer that went
     * down or up, or all pointers for a move or a cancel.
     *
     * @return true if the event was a touch event and was used, false otherwise.
     */
    public boolean onTouch(View view, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mInputManager.onTouchesBegan(actionTouch(event));
                return true;
            case MotionEvent.ACTION_MOVE:
                mInputManager.onTouchesMoved(allTouches(event));
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mInputManager.onTouchesEnded(actionTouch(event));
                return true;
            case MotionEvent.ACTION_UP:
                mInputManager.onTouchesEnded(actionTouch(event));
                endLongTap();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mInputManager.onTouchesCancelled(allTouches(event));
                endLongTap();
                return true;
            default:
                return false;
        }
    }

    private void endLongTap() {
        if (mLongTapInProgress) {
            mLongTapInProgress = false;
            mInputManager.onGestureEnded(GESTURE_LONG_TAP);
        }
    }

    @NonNull
    private static Touch touchAt(@NonNull MotionEvent event, int pointerIndex) {
        return new Touch(event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
    }

    /**
     * @return the touch of the pointer that went down or up.
     */
    @NonNull
    private static HashMap<Long, Touch> actionTouch(@NonNull MotionEvent event) {
        final HashMap<Long, Touch> touches = new HashMap<>();
        final Touch touch = touchAt(event, event.getActionIndex());
        touches.put(touch.getId(), touch);
        return touches;
    }

    /**
     * @return the touches of all pointers of the event.
     */
    @NonNull
    private static HashMap<Long, Touch> allTouches(@NonNull MotionEvent event) {
        final HashMap<Long, Touch> touches = new HashMap<>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            final Touch touch = touchAt(event, i);
            touches.put(touch.getId(), touch);
        }
        return touches;
    }
}
