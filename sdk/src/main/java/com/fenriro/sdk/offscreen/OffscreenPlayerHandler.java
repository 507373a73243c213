/*
 * Moves player commands from caller threads onto the thread this handler is bound to. Each send
 * method packs its arguments into a message object, such as a Pair, a Boolean or a small bundle,
 * and posts it. handleMessage then unpacks the message by its code and calls the matching method
 * on the OffscreenPlayerThread returned by getThread. Handle calls therefore run one at a time, in
 * the order their messages were posted. Camera images and skippable full frames are dropped and
 * released when a newer frame of the same kind is waiting, and shutdown clears the queue before it
 * posts itself.
 */
package com.fenriro.sdk.offscreen;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.internal.WeakHandler;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.types.FullImageData;

@Deprecated
public class OffscreenPlayerHandler extends WeakHandler<OffscreenPlayerThread> {
    /**
     * Message codes that handleMessage switches on; each must be distinct, and a code without a
     * case reaches the default branch and throws.
     */
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_LOAD_EFFECT = 1;
    private static final int MSG_UNLOAD_EFFECT = 2;
    private static final int MSG_CAMERA_IMAGE_PROCESS = 3;
    private static final int MSG_FULL_IMAGE_DATA = 4;
    private static final int MSG_CALL_JS_METHOD = 5;
    private static final int MSG_SET_LISTENER = 6;
    private static final int MSG_SET_SURFACE = 7;
    private static final int MSG_EVAL_JS = 8;
    private static final int MSG_PLAYBACK_PLAY = 9;
    private static final int MSG_PLAYBACK_PAUSE = 10;
    private static final int MSG_PLAYBACK_STOP = 11;
    private static final int MSG_LOAD_EFFECT_EXT = 12;
    private static final int MSG_ENABLE_AUDIO = 13;

    OffscreenPlayerHandler(@NonNull OffscreenPlayerThread rt) {
        super(rt);
    }

    /**
     * Listener and handler may each be null; they travel as one bundle so the thread receives both
     * in a single handleSetListener call.
     */
    void sendImage2ProcessListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        sendMessage(obtainMessage(MSG_SET_LISTENER, new ListenerArgBundle(listener, handler)));
    }

    void sendShutdown() {
        // Discarding every pending message and callback first lets shutdown run next instead of
        // after queued frames, effect loads or script calls, none of which will be handled.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    void sendLoadEffect(@NonNull String path) {
        sendMessage(obtainMessage(MSG_LOAD_EFFECT, path));
    }

    void sendLoadEffect(@NonNull String path, boolean isAsync) {
        // The async flag is carried as Integer 1 or 0 in a raw Pair; the MSG_LOAD_EFFECT_EXT case
        // turns it back into a boolean with "> 0".
        sendMessage(obtainMessage(MSG_LOAD_EFFECT_EXT, new Pair(path, (isAsync ? 1 : 0))));
    }

    void sendEnableAudio(boolean enabled) {
        sendMessage(obtainMessage(MSG_ENABLE_AUDIO, Boolean.valueOf(enabled)));
    }

    void sendUnloadEffect() {
        sendMessage(obtainMessage(MSG_UNLOAD_EFFECT));
    }

    void sendImage2Process(@NonNull Image image, @NonNull ImageOrientation orientation, @NonNull OEPImageFormat outputFormat, long timestamp) {
        // hasMessages sees only queued messages, not the one being handled, so at most one camera
        // frame waits at a time. For example, if frame B arrives while frame A is still queued, B
        // is closed at once so its Image goes back to its source without being processed.
        if (!hasMessages(MSG_CAMERA_IMAGE_PROCESS)) {
            sendMessage(obtainMessage(MSG_CAMERA_IMAGE_PROCESS, new ProcessAndroidCameraImageArgBundle(image, orientation, outputFormat, timestamp)));
        } else {
            image.close();
        }
    }

    void sendFullImage2Process(@NonNull FullImageData fullImageData, @Nullable ReleaseCallback releaseCallback,
                               @NonNull OEPImageFormat outputImageFormat, long timestamp, boolean isFrameSkipable) {
        // Frame skipping for full images is decided when the message is handled, not here, so
        // every frame is queued.
        sendMessage(obtainMessage(MSG_FULL_IMAGE_DATA,
                                  new ProcessFullImageDataArgBundle(fullImageData, releaseCallback, outputImageFormat,
                                                                    timestamp, isFrameSkipable)));
    }

    void sendCallJSMethod(@NonNull String method, @NonNull String message) {
        sendMessage(obtainMessage(MSG_CALL_JS_METHOD, new Pair(method, message)));
    }

    void sendEvalJs(@NonNull String script, @Nullable JsCallback callback) {
        sendMessage(obtainMessage(MSG_EVAL_JS, new Pair(script, callback)));
    }

    void sendSurfaceTexture(@Nullable SurfaceTexture previewTexture) {
        sendMessage(obtainMessage(MSG_SET_SURFACE, previewTexture));
    }

    void sendPlaybackPlay() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PLAY));
    }

    void sendPlaybackPause() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PAUSE));
    }

    void sendPlaybackStop() {
        sendMessage(obtainMessage(MSG_PLAYBACK_STOP));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // When getThread returns null the message is logged and ignored, so nothing is processed
        // or released for it.
        OffscreenPlayerThread thread = getThread();
        if (thread == null) {
            Logger.w("No render thread");
            return;
        }
        // Handle messages
        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.shutdown();
                break;

            case MSG_LOAD_EFFECT:
                thread.handleLoadEffect((String) msg.obj);
                break;

            case MSG_LOAD_EFFECT_EXT:
                // Must match the Pair<String, Integer> built in sendLoadEffect(path,
                // isAsync).
                @SuppressWarnings("unchecked") Pair<String, Integer> loadEffectArgs = (Pair<String, Integer>) msg.obj;
                thread.handleLoadEffect(loadEffectArgs.first, loadEffectArgs.second > 0);
                break;

            case MSG_UNLOAD_EFFECT:
                thread.handleUnloadEffect();
                break;

            case MSG_CAMERA_IMAGE_PROCESS:
                final ProcessAndroidCameraImageArgBundle processImageArgBundle = (ProcessAndroidCameraImageArgBundle) msg.obj;
                thread.handleImageProcess(processImageArgBundle.androidImage, processImageArgBundle.orientation, processImageArgBundle.outputImageFormat,
                        processImageArgBundle.timestamp);
                break;

            case MSG_FULL_IMAGE_DATA:
                final ProcessFullImageDataArgBundle fullImageArgBundle = (ProcessFullImageDataArgBundle) msg.obj;
                // A skippable frame is dropped only if another full-image message is queued behind
                // it, so a backlog shrinks to its newest frame. For example, with skippable frames
                // 1, 2 and 3 queued, frame 1 sees 2 and is released, frame 2 sees 3 and is
                // released, and frame 3 finds nothing behind it and is rendered. Frames that are
                // not skippable are always rendered.
                if (hasMessages(MSG_FULL_IMAGE_DATA) && fullImageArgBundle.isFrameSkipable) {
                    //skip extra frames
                    if (fullImageArgBundle.releaseCallback != null) {
                        // A dropped frame still gets its release callback, when one was given, so
                        // the caller can reuse its buffers.
                        fullImageArgBundle.releaseCallback.onRelease();
                    }
                } else {
                    thread.handleFullImageData(fullImageArgBundle.data, fullImageArgBundle.releaseCallback,
                                               fullImageArgBundle.outputImageFormat, fullImageArgBundle.timestamp);
                }
                break;

            case MSG_CALL_JS_METHOD:
                // The unchecked cast relies on sendCallJSMethod always building a Pair of two
                // Strings.
                Pair<String, String> message = (Pair<String, String>) msg.obj;
                thread.handleCallJsMethod(message.first, message.second);
                break;

            case MSG_EVAL_JS:
                // The second element is the callback given to sendEvalJs and may be null.
                Pair<String, JsCallback> scriptWithCallback = (Pair<String, JsCallback>) msg.obj;
                thread.handleEvalJs(scriptWithCallback.first, scriptWithCallback.second);
                break;

            case MSG_SET_LISTENER:
                ListenerArgBundle listenerArgBundle = (ListenerArgBundle) msg.obj;
                thread.handleSetListener(listenerArgBundle.listener, listenerArgBundle.handler);
                break;

            case MSG_SET_SURFACE:
                SurfaceTexture previewTexture = (SurfaceTexture) msg.obj;
                thread.handleSetSurface(previewTexture);
                break;

            case MSG_PLAYBACK_PLAY:
                thread.handlePlaybackPlay();
                break;

            case MSG_PLAYBACK_PAUSE:
                thread.handlePlaybackPause();
                break;

            case MSG_PLAYBACK_STOP:
                thread.handlePlaybackStop();
                break;

            case MSG_ENABLE_AUDIO:
                Boolean enabled = (Boolean) msg.obj;
                // Unboxing is safe here because sendEnableAudio always posts a non-null Boolean.
                thread.enableAudio(enabled);
                break;

            default:
                // A code with no case throws on this handler's looper thread, not on the sender's
                // thread.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    /**
     * Holds the listener and the handler it is delivered on while they cross to the handler's
     * thread.
     */
    private static class ListenerArgBundle {
        private final ImageProcessedListener listener;
        private final Handler handler;

        public ListenerArgBundle(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }

    /**
     * Arguments for one full-image frame, including whether it may be dropped when newer frames
     * are waiting.
     */
    private static class ProcessFullImageDataArgBundle {
        @NonNull
        private final FullImageData data;

        @Nullable
        private final ReleaseCallback releaseCallback;

        @NonNull
        private final OEPImageFormat outputImageFormat;

        /**
         * Passed unchanged to handleFullImageData; the skip decision does not use it.
         */
        private final long timestamp;
        private final boolean isFrameSkipable;

        public ProcessFullImageDataArgBundle(@NonNull FullImageData data,
                                             @Nullable ReleaseCallback releaseCallback,
                                             @Nullable OEPImageFormat outputImageFormat, long timestamp, boolean isFrameSkipable) {
            this.data = data;
            this.releaseCallback = releaseCallback;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
            this.isFrameSkipable = isFrameSkipable;
        }
    }

    /**
     * Carries a camera Image and its processing parameters from sendImage2Process to
     * handleImageProcess, which receives the Image object itself.
     */
    private static class ProcessAndroidCameraImageArgBundle {

        private final Image androidImage;
        private final ImageOrientation orientation;
        private final OEPImageFormat outputImageFormat;
        private final long timestamp;

        public ProcessAndroidCameraImageArgBundle(@NonNull Image androidImage,
                                                  @NonNull ImageOrientation orientation,
                                                  @NonNull OEPImageFormat outputImageFormat,
                                                  long timestamp) {
            this.androidImage = androidImage;
            this.orientation = orientation;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
        }
    }
}
