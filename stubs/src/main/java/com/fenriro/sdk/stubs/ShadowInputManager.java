// Stand-in for the native effect engine under Robolectric: the engine's InputManager.
package com.fenriro.sdk.stubs;

import android.util.Log;

import com.fenriro.sdk.effect_player.InputManager;
import com.fenriro.sdk.types.Touch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the native engine's InputManager under Robolectric: keeps and logs every call it
 * receives as its method name and arguments, e.g. "onTouchesBegan {1=Touch{x=1.0,y=2.0,id=1}}".
 */
@Implements(InputManager.CppProxy.class)
public class ShadowInputManager {

    private static final String TAG = "ShadowInputManager";

    private final List<String> mReceived = new CopyOnWriteArrayList<>();

    static InputManager newInputManager() {
        return ReflectionHelpers.callConstructor(
                InputManager.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
    }

    @Implementation
    protected void native_onTouchesBegan(long nativeRef, HashMap<Long, Touch> touches) {
        receive("onTouchesBegan " + touches);
    }

    @Implementation
    protected void native_onTouchesMoved(long nativeRef, HashMap<Long, Touch> touches) {
        receive("onTouchesMoved " + touches);
    }

    @Implementation
    protected void native_onTouchesEnded(long nativeRef, HashMap<Long, Touch> touches) {
        receive("onTouchesEnded " + touches);
    }

    @Implementation
    protected void native_onTouchesCancelled(long nativeRef, HashMap<Long, Touch> touches) {
        receive("onTouchesCancelled " + touches);
    }

    @Implementation
    protected void native_onScaleGesture(long nativeRef, float scale) {
        receive("onScaleGesture " + scale);
    }

    @Implementation
    protected void native_onDoubleTapGesture(long nativeRef, Touch touch) {
        receive("onDoubleTapGesture " + touch);
    }

    @Implementation
    protected void native_onLongTapGesture(long nativeRef, Touch touch) {
        receive("onLongTapGesture " + touch);
    }

    @Implementation
    protected void native_onGestureEnded(long nativeRef, String gesture) {
        receive("onGestureEnded " + gesture);
    }

    /**
     * Returns a copy of the calls received so far, oldest first.
     */
    public List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    private void receive(String call) {
        mReceived.add(call);
        Log.d(TAG, call);
    }
}
