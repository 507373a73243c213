/*
 * Public entry point that passes each call to the handler of a player thread started in the
 * constructor. This covers frame processing, effect loading, script calls, playback and audio. One
 * constructor builds that thread from a full config and a token; the other wraps an existing
 * EffectPlayer with an output size. Only the simple config is kept locally, for getConfig.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.types.FullImageData;

@Keep
@Deprecated
public class OffscreenEffectPlayer {

    /**
     * Comes from startAndGetHandler; every method except getConfig forwards through it.
     */
    private final OffscreenPlayerHandler mHandler;
    private final OffscreenSimpleConfig mConfig;

    public OffscreenEffectPlayer(@NonNull Context applicationContext, @NonNull OffscreenEffectPlayerConfig config, @NonNull String token) {
        mConfig = config.getSimpleConfig();
        // The thread gets the application context rather than the context that was passed in.
        mHandler = new OffscreenPlayerThread(applicationContext.getApplicationContext(), config, token).startAndGetHandler();
    }

    /**
     * Uses a caller-supplied EffectPlayer and output size instead of building the player from a
     * token.
     */
    public OffscreenEffectPlayer(@NonNull Context applicationContext, @NonNull EffectPlayer effectPlayer, @NonNull Size outputSize, @NonNull OffscreenSimpleConfig config) {
        mConfig = config;
        mHandler = new OffscreenPlayerThread(applicationContext.getApplicationContext(), effectPlayer, outputSize, config).startAndGetHandler();
    }

    public void setImageProcessListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        // The listener and the Handler it should be called on travel together; either may be null.
        mHandler.sendImage2ProcessListener(listener, handler);
    }

    public void setSurfaceTexture(@Nullable SurfaceTexture st) {
        mHandler.sendSurfaceTexture(st);
    }

    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation) {
        // The format is derived from the Image's format code.
        processImage(image, orientation, OEPImageFormat.makeFromImageFormat(image.getFormat()));
    }

    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation, @NonNull OEPImageFormat format) {
        // The frame timestamp is taken from the Image itself.
        mHandler.sendImage2Process(image, orientation, format, image.getTimestamp());
    }

    public void processFullImageData(@NonNull FullImageData fid, @Nullable ReleaseCallback releaseCallback, long timestamp) {
        processFullImageData(fid, releaseCallback, OEPImageFormat.makeFromFullImageData(fid), timestamp);
    }

    public void processFullImageData(@NonNull FullImageData fid, @Nullable ReleaseCallback releaseCallback, @NonNull OEPImageFormat format, long timestamp) {
        // Passes true here, while processFullImageDataNoSkip passes false; the handler decides
        // what that flag does.
        mHandler.sendFullImage2Process(fid, releaseCallback, format, timestamp, true);
    }

    @VisibleForTesting
    public void processFullImageDataNoSkip(@NonNull FullImageData fid,  @Nullable ReleaseCallback releaseCallback, long timestamp) {
        mHandler.sendFullImage2Process(fid, releaseCallback, OEPImageFormat.makeFromFullImageData(fid), timestamp, false);
    }

    /**
     * This overload passes no async flag, leaving the default to the handler.
     */
    public void loadEffect(@NonNull String effectPath) {
        mHandler.sendLoadEffect(effectPath);
    }
    public void loadEffect(@NonNull String effectPath, boolean isAsync) {
        mHandler.sendLoadEffect(effectPath, isAsync);
    }
    public void unloadEffect() {
        mHandler.sendUnloadEffect();
    }
    /**
     * The method name and parameter string are forwarded as given, with no checks here.
     */
    public void callJsMethod(@NonNull String method, @NonNull String param) {
        mHandler.sendCallJSMethod(method, param);
    }
    public void evalJs(@NonNull String command, @Nullable JsCallback callback) {
        mHandler.sendEvalJs(command, callback);
    }

    /**
     * Only sends a shutdown message; this object keeps its handler afterwards.
     */
    public void release() {
        mHandler.sendShutdown();
    }

    public void playbackPlay() {
        mHandler.sendPlaybackPlay();
    }

    public void playbackPause() {
        mHandler.sendPlaybackPause();
    }

    public void playbackStop() {
        mHandler.sendPlaybackStop();
    }

    public @NonNull OffscreenSimpleConfig getConfig() {
        // With the first constructor, this is the simple config derived from the full one, without
        // the effect size.
        return mConfig;
    }

    public void enableAudio(boolean enable) {
        mHandler.sendEnableAudio(enable);
    }
}
