/*
 * Builds MotionEvents from coordinate pairs, feeds them to a PlayerTouchListener bound to a real
 * Player, and compares, in order, the strings that the stubbed InputManager of that player's
 * effect player records. Each test sends its whole action sequence through touch, which also
 * checks that every event is consumed, and then matches the full recorded list at once. The player
 * is closed after each test.
 */
package com.fenriro.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.stubs.ShadowInputManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Touches on a view reach the effect player's InputManager through PlayerTouchListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTouchListenerTest {

    private final Player mPlayer = new Player();
    private final View mView = new View(RuntimeEnvironment.getApplication());
    /**
     * Bound to mPlayer, so its calls land on the same InputManager that received reads.
     */
    private final PlayerTouchListener mListener = new PlayerTouchListener(RuntimeEnvironment.getApplication(), mPlayer);

    @After
    public void tearDown() {
        mPlayer.close();
    }

    /**
     * xy holds one x,y pair per pointer, and pointer i gets id i: (10, 20, 110, 120) gives id 0 at
     * (10, 20) and id 1 at (110, 120). An odd trailing value is dropped because count is length /
     * 2.
     */
    private void touch(int action, float... xy) {
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and both precisions are 1; meta state, buttons, device, edge
        // flags, source and flags are all 0.
        final MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(mListener.onTouch(mView, event));
        // Recycled only after onTouch has returned.
        event.recycle();
    }

    private List<String> received() {
        // Shadow.extract gives the ShadowInputManager behind the effect player's InputManager. Its
        // getReceived lists the calls it got as strings, in arrival order.
        return Shadow.<ShadowInputManager>extract(mPlayer.getEffectPlayer().inputManager()).getReceived();
    }

    /** A down, a move and an up become began, moved and ended touches. */
    @Test
    public void singleTouch_reachesInputManager() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 15, 25);
        touch(MotionEvent.ACTION_UP, 15, 25);

        assertEquals(Arrays.asList("onTouchesBegan {0=Touch{x=10.0,y=20.0,id=0}}",
                "onTouchesMoved {0=Touch{x=15.0,y=25.0,id=0}}",
                "onTouchesEnded {0=Touch{x=15.0,y=25.0,id=0}}"), received());
    }

    /** A second pointer reports only itself going down and up, a move or a cancel reports all. */
    @Test
    public void secondPointerAndCancel() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // Index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so the event marks the pointer at
        // index 1 (id 1) as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 110, 120);
        touch(MotionEvent.ACTION_MOVE, 10, 20, 110, 120);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 110, 120);
        // Only pointer 0 remains, because pointer 1 already went up, so the expected cancel names
        // id 0 alone.
        touch(MotionEvent.ACTION_CANCEL, 10, 20);

        assertEquals(Arrays.asList("onTouchesBegan {0=Touch{x=10.0,y=20.0,id=0}}",
                "onTouchesBegan {1=Touch{x=110.0,y=120.0,id=1}}",
                "onTouchesMoved {0=Touch{x=10.0,y=20.0,id=0}, 1=Touch{x=110.0,y=120.0,id=1}}",
                "onTouchesEnded {1=Touch{x=110.0,y=120.0,id=1}}",
                "onTouchesCancelled {0=Touch{x=10.0,y=20.0,id=0}}"), received());
    }

    /** A held touch becomes a long tap, which ends with the touch. */
    @Test
    public void longPress_isALongTapEndedWithTheTouch() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // Advances the main looper's clock by one second and runs whatever falls due meanwhile. A
        // long-press timeout under a second therefore fires while the touch is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 10, 20);

        // The long tap comes between began and ended, and its gesture end follows the touch end.
        assertEquals(Arrays.asList("onTouchesBegan {0=Touch{x=10.0,y=20.0,id=0}}",
                "onLongTapGesture Touch{x=10.0,y=20.0,id=0}",
                "onTouchesEnded {0=Touch{x=10.0,y=20.0,id=0}}",
                "onGestureEnded LongTap"), received());
    }
}
