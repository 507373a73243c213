// Stand-in for the native effect engine under Robolectric: the engine's EffectPlayer.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.InputManager;
import com.fenriro.sdk.types.FrameData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native engine's EffectPlayer under Robolectric. It draws no pixels (the GL
 * work is Robolectric's own placeholder), but keeps the player's state: whether it has a surface,
 * the playback state (STOPPED until playbackPlay), the frame processor, and one EffectManager and
 * one InputManager. A frame is drawn when there is one and the surface exists, whatever the
 * playback state (callers check that themselves): the draw gives the frame's number and releases
 * the frame's image; otherwise it gives -1.
 */
@Implements(EffectPlayer.CppProxy.class)
public class ShadowEffectPlayer {

    private EffectManager mEffectManager;
    private InputManager mInputManager;
    private volatile FrameProcessor mFrameProcessor;
    private volatile EffectPlayerPlaybackState mPlaybackState = EffectPlayerPlaybackState.STOPPED;
    private volatile boolean mHasSurface;

    @Implementation
    protected static EffectPlayer create(EffectPlayerConfiguration config) {
        final EffectPlayer player = ReflectionHelpers.callConstructor(
                EffectPlayer.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
        final ShadowEffectPlayer shadow = Shadow.extract(player);
        final ShadowEffectPlayerConfiguration configShadow = Shadow.extract(config);
        shadow.mEffectManager = ShadowEffectManager.newEffectManager(configShadow.getWidth(), configShadow.getHeight());
        shadow.mInputManager = ShadowInputManager.newInputManager();
        return player;
    }

    @Implementation
    protected void native_surfaceCreated(long nativeRef, int width, int height) {
        mHasSurface = true;
        effectManagerShadow().onSurfaceSize(width, height);
    }

    @Implementation
    protected void native_surfaceChanged(long nativeRef, int width, int height) {
        effectManagerShadow().onSurfaceSize(width, height);
    }

    @Implementation
    protected void native_surfaceDestroyed(long nativeRef) {
        mHasSurface = false;
    }

    @Implementation
    protected void native_playbackPlay(long nativeRef) {
        mPlaybackState = EffectPlayerPlaybackState.ACTIVE;
    }

    @Implementation
    protected void native_playbackPause(long nativeRef) {
        mPlaybackState = EffectPlayerPlaybackState.PAUSED;
    }

    @Implementation
    protected void native_playbackStop(long nativeRef) {
        mPlaybackState = EffectPlayerPlaybackState.STOPPED;
    }

    @Implementation
    protected EffectPlayerPlaybackState native_getPlaybackState(long nativeRef) {
        return mPlaybackState;
    }

    @Implementation
    protected long native_drawWithExternalFrameData(long nativeRef, FrameData frameData) {
        if (frameData == null || !mHasSurface) {
            return -1;
        }
        final ShadowFrameData frame = Shadow.extract(frameData);
        frame.releaseImages();
        return frame.getFrameNumber();
    }

    @Implementation
    protected EffectManager native_effectManager(long nativeRef) {
        return mEffectManager;
    }

    @Implementation
    protected InputManager native_inputManager(long nativeRef) {
        return mInputManager;
    }

    @Implementation
    protected void native_setFrameProcessor(long nativeRef, FrameProcessor frameProcessor) {
        mFrameProcessor = frameProcessor;
    }

    /**
     * Returns the frame processor last set, or null.
     */
    public FrameProcessor getFrameProcessor() {
        return mFrameProcessor;
    }

    private ShadowEffectManager effectManagerShadow() {
        return Shadow.extract(mEffectManager);
    }
}
