// Stand-in for the native effect engine under Robolectric: the engine's EffectManager.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectActivatedListener;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.types.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the native engine's EffectManager under Robolectric. Loading is synchronous, for
 * load and loadAsync alike: the new effect becomes current, and then every activation listener is
 * told its url before the call returns. The effect and surface sizes start at the player
 * configuration's size; the surface size then follows its player's surfaceCreated and
 * surfaceChanged.
 */
@Implements(EffectManager.CppProxy.class)
public class ShadowEffectManager {

    /**
     * A listener may remove itself while it is being told, so the list is copied on write.
     */
    private final List<EffectActivatedListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile Effect mCurrent;
    private volatile Size mEffectSize;
    private volatile Size mSurfaceSize;
    private volatile float mEffectVolume = 1.f;

    static EffectManager newEffectManager(int width, int height) {
        final EffectManager manager = ReflectionHelpers.callConstructor(
                EffectManager.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
        final ShadowEffectManager shadow = Shadow.extract(manager);
        shadow.mEffectSize = new Size(width, height);
        shadow.mSurfaceSize = new Size(width, height);
        return manager;
    }

    @Implementation
    protected void native_addEffectActivatedListener(long nativeRef, EffectActivatedListener listener) {
        mListeners.add(listener);
    }

    @Implementation
    protected void native_removeEffectActivatedListener(long nativeRef, EffectActivatedListener listener) {
        mListeners.remove(listener);
    }

    @Implementation
    protected Effect native_load(long nativeRef, String url) {
        return activate(url);
    }

    @Implementation
    protected Effect native_loadAsync(long nativeRef, String url) {
        return activate(url);
    }

    @Implementation
    protected Effect native_current(long nativeRef) {
        return mCurrent;
    }

    /**
     * Clears the current effect when it is the one given.
     */
    @Implementation
    protected void native_unload(long nativeRef, Effect effect) {
        if (mCurrent == effect) {
            mCurrent = null;
        }
    }

    @Implementation
    protected Size native_effectSize(long nativeRef) {
        return mEffectSize;
    }

    @Implementation
    protected Size native_surfaceSize(long nativeRef) {
        return mSurfaceSize;
    }

    @Implementation
    protected void native_setEffectSize(long nativeRef, int width, int height) {
        mEffectSize = new Size(width, height);
    }

    @Implementation
    protected void native_setEffectVolume(long nativeRef, float volume) {
        mEffectVolume = volume;
    }

    /**
     * Returns the last volume set, 1 before any.
     */
    public float getEffectVolume() {
        return mEffectVolume;
    }

    void onSurfaceSize(int width, int height) {
        mSurfaceSize = new Size(width, height);
    }

    private Effect activate(String url) {
        final Effect effect = ShadowEffect.newEffect(url);
        mCurrent = effect;
        for (EffectActivatedListener listener : mListeners) {
            listener.onEffectActivated(url);
        }
        return effect;
    }
}
