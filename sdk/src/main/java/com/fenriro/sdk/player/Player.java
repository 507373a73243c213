package com.fenriro.sdk.player;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.util.Size;
import android.view.Choreographer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.Recycler;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectActivatedListener;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.input.IInput;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.manager.FenriroSdkTouchListener;
import com.fenriro.sdk.output.IOutput;
import com.fenriro.sdk.player.render_thread.RenderThread;
import com.fenriro.sdk.render_target.IRenderTarget;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;
import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageFormat;
import com.fenriro.sdk.types.Rotation;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The player processes the input and sends result to the output.
 */
public class Player extends VerifyCloseable {

    /**
     * LOOP draws on vsync through Drawer. MANUAL draws only when render() is called.
     */
    public enum RenderMode {
        LOOP,
        MANUAL
    }

    /**
     * Initial surface and effect size, used until the first frame's format triggers resize().
     */
    private static final Size DEFAULT_SIZE = new Size(720, 1280);
    /**
     * Gives a draw interval of 1,000,000,000 / 33 = 30,303,030 ns, about 30.3 ms.
     */
    private static final int DEFAULT_FPS = 33;

    private EffectPlayer mEffectPlayer;

    /**
     * Guarded by this object's monitor. draw() iterates a copy.
     */
    private final ArrayList<IOutput> mOutputs = new ArrayList<>();

    private Effect mCurrentEffect = null;
    private IInput mInput;
    private IRenderTarget mRenderTarget;
    private final RenderThread mRenderThread;
    private final Drawer mDrawer;
    private RenderMode mRenderMode = RenderMode.LOOP;

    @FunctionalInterface
    public interface IEffectActivatedCallback {
        /**
         * The method is called when the effect has been loaded and activated.
         *
         * @param effect the effect is passed if the effect has been loaded and activated,
         *               otherwise null is passed.
         */
        void onEffectActivated(@Nullable Effect effect);
    }

    /**
     * Interface {@link EffectActivatedListener} wrapper that automatically removes itself from the listeners
     * of {@link com.fenriro.sdk.effect_player.EffectManager} after receiving a callback.
     */
    private static class EffectActivatedListenerImpl implements EffectActivatedListener {
        private final IEffectActivatedCallback mCallback;
        private final Effect mEffect;
        private final EffectPlayer mEffectPlayer;

        public EffectActivatedListenerImpl(@NonNull EffectPlayer effectPlayer, @NonNull String path, @NonNull IEffectActivatedCallback callback) {
            mEffectPlayer = effectPlayer;
            mCallback = callback;

            // Before starting to load the effect, we add ourselves to the list of listeners so as not to miss
            // the callback call.
            mEffectPlayer.effectManager().addEffectActivatedListener(this);
            // The listener is registered before loading starts, so an activation that fires during
            // loadAsync is not missed.
            mEffect = mEffectPlayer.effectManager().loadAsync(path);
        }

        public Effect getEffect() {
            return mEffect;
        }

        @Override
        public void onEffectActivated(@NonNull String path) {
            // Falls back to the current effect when loadAsync returned null. The callback gets
            // null when the activated path differs from the effect's url.
            Effect effect = mEffect == null ? mEffectPlayer.effectManager().current() : mEffect;
            mCallback.onEffectActivated((effect != null && effect.url().equals(path))
                    ? effect : null);

            // Once we receive a callback, we remove ourselves from the list of listeners.
            mEffectPlayer.effectManager().removeEffectActivatedListener(this);
        }
    }

    /**
     * Render status callback.
     */
    @FunctionalInterface
    public interface IRenderStatusCallback {
        /**
         * Callback provides frame rendering result.
         *
         * @param success      Was the frame successfully rendered.
         * @param frameTimeStamp Frame timestamp.
         */
        void onFrameRendered(boolean success, long frameTimeStamp);
    }

    private IRenderStatusCallback mRenderCallback = null;

    private static class Drawer implements Choreographer.FrameCallback {

        private final Runnable mDrawTask;

        private final RenderThread mRenderThread;
        private long mLastDoFrameNanos;
        private final long mDoFrameInterval;

        public Drawer(int recommendedFPS, RenderThread renderThread, Runnable drawTask) {
            // Interval in nanoseconds. 1,000,000,000 still fits in an int. A recommendedFPS of 0
            // throws ArithmeticException.
            mDoFrameInterval = (1000 * 1000 * 1000) / recommendedFPS;
            this.mRenderThread = renderThread;
            this.mDrawTask = drawTask;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // mLastDoFrameNanos starts at 0, so the first vsync always sends a draw. At 60 Hz
            // vsync (16.7 ms) and 33 fps (30.3 ms), a draw is sent every second vsync, about 30
            // fps.
            if (frameTimeNanos - mLastDoFrameNanos >= mDoFrameInterval) {
                mLastDoFrameNanos = frameTimeNanos;
                mRenderThread.getHandler().sendDraw(mDrawTask);
            }

            // Choreographer callbacks fire once, so the callback is re-posted every frame to keep
            // the loop running.
            register();
        }

        public void register() {
            // Choreographer.getInstance() is per thread. register and unregister must run on the
            // render thread to reach the same instance, as Player's callers do.
            Choreographer.getInstance().postFrameCallback(this);
        }

        public void unregister() {
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    /**
     * Simple constructor.
     */
    public Player() {
        this(DEFAULT_FPS);
    }

    /**
     * Constructor with feed frame rate.
     * Draw requests are sent to the render thread no more often than the given frame rate.
     *
     * @param recommendedFPS frame rate of feeding processing
     */
    public Player(int recommendedFPS) {
        super("Player");
        // The backend is set before EffectPlayer.create so the player is built for OpenGL.
        EffectPlayer.setRenderBackend(RenderBackendType.OPENGL);
        mEffectPlayer = Objects.requireNonNull(EffectPlayer.create(EffectPlayerConfiguration.create(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight())));
        mRenderThread = new RenderThread();
        mRenderThread.startAndGetHandler();

        mDrawer = new Drawer(recommendedFPS, mRenderThread, this::draw);

        // Read on the calling thread before switching threads. The current EGL context is per
        // thread, so the render thread would see a different value.
        EGLContext ctx = EGL14.eglGetCurrentContext();

        // We need to create RenderTarget from OpenGL thread.
        runOnRenderThreadSync(() -> {
            mRenderTarget = new OpenGLRenderTarget(mEffectPlayer, DEFAULT_SIZE, ctx);
            mEffectPlayer.surfaceCreated(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight());
        });
    }

    /**
     * @return copy of current outputs list
     */
    private synchronized ArrayList<IOutput> getOutputs() {
        // Iterating a copy lets an output's present() add or remove outputs on the same thread
        // without a ConcurrentModificationException.
        return (ArrayList<IOutput>) mOutputs.clone();
    }

    private void notifyRenderStatus(boolean success, long timestamp) {
        final IRenderStatusCallback renderCallback = mRenderCallback;
        if (renderCallback != null) {
            renderCallback.onFrameRendered(success, timestamp);
        }
    }

    @SuppressWarnings("java:S3776")
    private synchronized Boolean draw() {
        final boolean isPlayerInactive = mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.ACTIVE;
        // A skipped draw still notifies the callback, with success false and timestamp -1.
        final boolean shouldSkipDraw = (isPlayerInactive || mOutputs.size() == 0) || mInput == null;
        if (shouldSkipDraw) {
            notifyRenderStatus(false, -1);
            return false;
        }

        // The render target's context is activated before any frame or GL work below.
        mRenderTarget.activate();

        // pop() consumes a frame. requireNonNull throws if the input has no frame processor. A
        // null frame leaves the effect size unchanged.
        FrameData frameData = Objects.requireNonNull(mInput.frameProcessor())
                .pop()
                .getFrameData();
        mRenderTarget.setFrameTimeNanos(mInput.getFrameTimeNanos());
        if (frameData != null) {
            resize(frameData.getFullImgFormat());
        }
        mRenderTarget.resize();

        long timestamp;

        // A negative timestamp means drawing failed. It is passed to the callback, and outputs are
        // not presented.
        if ((timestamp = mEffectPlayer.drawWithExternalFrameData(frameData)) < 0) {
            notifyRenderStatus(false, timestamp);
            return false;
        }

        final ArrayList<IOutput> outputs = getOutputs();
        for (IOutput output : outputs) {
            output.present(mRenderTarget);
        }

        notifyRenderStatus(true, timestamp);

        return true;
    }

    /**
     * Resize output and effect if available.
     *
     * @param frameMetadata {@link FullImageFormat} object
     */
    private void resize(FullImageFormat frameMetadata) {
        // For 0° and 180° width and height are kept. For 90° and 270° they are swapped: a 1280x720
        // frame at DEG_90 gives 720x1280.
        final boolean transpose = frameMetadata.getOrientation() == Rotation.DEG_0 || frameMetadata.getOrientation() == Rotation.DEG_180;
        final int width = transpose ? frameMetadata.getWidth() : frameMetadata.getHeight();
        final int height = transpose ? frameMetadata.getHeight() : frameMetadata.getWidth();

        com.fenriro.sdk.types.Size effectSize = mEffectPlayer.effectManager().effectSize();
        // The surface and effect are resized only when the size changes, not on every frame.
        if (effectSize.getWidth() != width || effectSize.getHeight() != height) {
            mEffectPlayer.surfaceChanged(width, height);
            mEffectPlayer.effectManager().setEffectSize(width, height);
        }
    }

    /**
     * Executes the specified {@link Runnable} on a render thread and waits for completion.
     *
     * @param runnable - {@link Runnable} that is executed on a render thread and after that
     *                 the method completes work.
     */
    private void runOnRenderThreadSync(Runnable runnable) {
        FutureTask<Void> future = new FutureTask<>(runnable, null);
        runOnRenderThread(future);

        try {
            // Failures are only logged. The caller continues as if the task completed.
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.wtf(e);
        }
    }

    /**
     * Executes the specified {@link Callable} on a render thread and waits for completion.
     *
     * @param callable - {@link Callable} that is executed on a render thread and after that
     *                 the method completes work.
     * @return returned value of the {@link Callable#call()} or null if an error has occurred.
     */
    @Nullable
    private <T> T runOnRenderThreadAndGetResult(Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        runOnRenderThread(future);

        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.wtf(e);
        }

        // Reached only when the task threw or the wait was interrupted.
        return null;
    }

    private void runOnRenderThread(Runnable runnable) {
        final long id = mRenderThread.getId();
        final long currentId = Thread.currentThread().getId();
        // Already on the render thread: run directly, since waiting for a queued task
        // from this thread would deadlock.
        if (id == currentId) {
            runnable.run();
        } else {
            mRenderThread.getHandler().sendRunnable(runnable);
        }
    }

    static FenriroSdkTouchListener createTouchListener(@NonNull Context context, @NonNull Player player) {
        return new FenriroSdkTouchListener(context, player.mEffectPlayer);
    }

    /**
     * Sets rendering mode.
     *
     * @param newRenderMode new rendering mode.
     */
    public void setRenderMode(RenderMode newRenderMode) {
        // Unchanged mode returns early, so LOOP set twice never posts the frame callback twice.
        if (mRenderMode == newRenderMode) {
            return;
        }
        runOnRenderThreadSync(() -> {
            mRenderMode = newRenderMode;
            if (newRenderMode == RenderMode.MANUAL) {
                mDrawer.unregister();
            } else if (newRenderMode == RenderMode.LOOP && mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.PAUSED) {
                mDrawer.register();
            }
        });
    }

    public void setRenderStatusCallback(IRenderStatusCallback renderStatusCallback) {
        mRenderCallback = renderStatusCallback;
    }

    public void play() {
        runOnRenderThreadSync(() -> {
            mEffectPlayer.playbackPlay();
            if (mRenderMode == RenderMode.LOOP) {
                mDrawer.register();
            }
        });
    }

    public void pause() {
        runOnRenderThreadSync(() -> {
            // Vsync draws are stopped before playback is paused.
            mDrawer.unregister();
            mEffectPlayer.playbackPause();
        });
    }

    /**
     * Release all resources.
     * <p/>
     * Must be called when object is no longer needed.
     */
    @Override
    public void close() {
        // The input is detached before the render-thread teardown, so its frame processor is not
        // fed during shutdown. The lock is not held while waiting for the render thread, whose
        // draw takes it.
        synchronized (this) {
            if (null != mInput) {
                mInput.detach();
                mInput = null;
            }
        }

        // Teardown order: stop drawing, drop outputs, stop playback, destroy the surface and
        // render target while the EffectPlayer is still alive, then recycle it and stop the render
        // thread.
        runOnRenderThreadSync(() -> {
            mDrawer.unregister();
            mOutputs.clear();
            mEffectPlayer.playbackStop();
            mEffectPlayer.surfaceDestroyed();
            mRenderTarget.destroy();
            mEffectPlayer = (EffectPlayer) Recycler.recycle(mEffectPlayer);
            mRenderThread.getHandler().sendShutdown();

            // The qualified super is required inside the lambda. The object is marked closed only
            // after the teardown has run.
            Player.super.close();
        });
    }

    /**
     * {@link EffectPlayer} is only available for setting parameters.
     *
     * @return {@link EffectPlayer} instance
     */
    @NonNull
    public EffectPlayer getEffectPlayer() {
        return mEffectPlayer;
    }

    public void setEffectVolume(float volume) {
        mEffectPlayer.effectManager().setEffectVolume(volume);
    }

    /**
     * The previous input is detached before the new one is attached. A null input also clears the
     * effect player's frame processor.
     */
    public synchronized void use(@Nullable IInput input) {
        if (null != mInput) {
            mInput.detach();
            mInput = null;
        }
        if (input != null) {
            mInput = input;
            mInput.attach();
            mEffectPlayer.setFrameProcessor(Objects.requireNonNull(mInput.frameProcessor()));
        } else {
            mEffectPlayer.setFrameProcessor(null);
        }
    }

    public void use(@Nullable IOutput output) {
        // A null output becomes a one-element array whose null is skipped, so use(null) clears all
        // outputs.
        use(new IOutput[]{output});
    }

    /**
     * Replaces the whole list. Nulls and duplicates are skipped, and a null array leaves no
     * outputs.
     */
    public synchronized void use(@Nullable IOutput[] outputs) {
        mOutputs.clear();
        if (outputs != null) {
            for (IOutput output : outputs) {
                if (null != output && !mOutputs.contains(output)) {
                    mOutputs.add(output);
                }
            }
        }
    }

    public void use(@Nullable IInput input, @Nullable IOutput output) {
        use(input);
        use(output);
    }

    public void use(@Nullable IInput input, @Nullable IOutput[] outputs) {
        use(input);
        use(outputs);
    }

    public synchronized void addOutput(@NonNull IOutput output) {
        // Adding an output already present does nothing.
        if (!mOutputs.contains(output)) {
            mOutputs.add(output);
        }
    }

    public synchronized void removeOutput(@NonNull IOutput output) {
        mOutputs.remove(output);
    }

    /**
     * Load an effect by path asynchronously with an optional callback {@link IEffectActivatedCallback},
     * which receives the effect once it has been activated.
     *
     * @param path     path of the effect.
     * @param callback activation result.
     * @return {@link Effect} instance returned by the effect manager, or null
     */
    @Nullable
    public Effect loadAsync(@NonNull String path, @Nullable IEffectActivatedCallback callback) {
        if (callback != null) {
            EffectActivatedListenerImpl listener = new EffectActivatedListenerImpl(mEffectPlayer, path, callback);

            // mCurrentEffect is set as soon as loading starts, before activation, so evalJs may
            // target an effect not yet active.
            return mCurrentEffect = listener.getEffect();
        }

        return mCurrentEffect = mEffectPlayer.effectManager().loadAsync(path);
    }

    @Nullable
    public Effect loadAsync(@NonNull String path) {
        return loadAsync(path, null);
    }

    @Nullable
    public Effect load(@NonNull String path) {
        // Runs on the render thread and blocks until loading ends. Returns null if the task
        // failed.
        return mCurrentEffect = runOnRenderThreadAndGetResult(() -> mEffectPlayer.effectManager().load(path));
    }

    /**
     * @param evalJs   JS script which will be executed in the effect's context.
     * @param callback JS result of script processing.
     */
    public void evalJs(@NonNull String evalJs, @Nullable JsCallback callback) {
        // Read once into a local so the null check and the call use the same effect.
        final Effect currentEffect = mCurrentEffect;
        if (currentEffect != null) {
            currentEffect.evalJs(evalJs, callback);
        } else {
            Logger.e("Can't call evalJs(..) method because the effect hasn't loaded yet.");
        }
    }

    public boolean render() {
        // Allowed only in MANUAL mode.
        if (this.mRenderMode != RenderMode.MANUAL) {
            throw new RuntimeException("Cannot render manually in not `MANUAL` render mode.");
        }

        // Blocks until the draw finishes. Returns false when the draw was skipped, failed, or the
        // task threw.
        return Boolean.TRUE.equals(runOnRenderThreadAndGetResult(this::draw));
    }
}
