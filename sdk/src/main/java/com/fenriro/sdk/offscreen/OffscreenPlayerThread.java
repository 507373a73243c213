/*
 * Runs an effect player on its own worker thread with an offscreen GL context and turns incoming
 * camera frames into processed images. The handle methods push each frame into a realtime
 * FrameProcessor and then call processFrame. processFrame pops the result and has the player draw
 * it into a cached render buffer. From there it optionally copies the frame to an external window
 * surface and converts it to I420 or RGBA bytes, which are posted to the listener's Handler.
 * preRunInit creates the EGL context and starts playback, and postRunClear frees GL objects before
 * releasing that context; the player is resized only when the orientation or frame size changes.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.Recycler;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.effect_player.ProcessorResult;
import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.internal.gl.RenderBuffer;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.internal.utils.OrientationHelper;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Objects;

@Deprecated
public class OffscreenPlayerThread extends BaseWorkThread<OffscreenPlayerHandler> {

    private static final String TAG = "OffscreenPlayerThread";

    /**
     * Column-major 4x4 matrix that scales y by -1 and shifts it by 1, so y maps to 1 - y.
     */
    private static final float[] MATRIX_V_FLIP = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f,  0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
    };

    private final Context mContext;
    private final int mVerticalPictureWidth;
    private final int mVerticalPictureHeight;
    @NonNull private final OffscreenSimpleConfig mConfig;
    /**
     * Shorter and longer side of the effect frame. handleImageProcess picks which one is the width
     * from the orientation angle, and handleSetSurface sizes the external surface square by the
     * longer one.
     */
    private final int mMinDimension;
    private final int mMaxDimension;

    @Nullable private final BufferAllocator mAllocator;
    private YUVConverterMod mYUVConverter;
    private EffectPlayer mEffectPlayer;
    /**
     * Starts at -1, so unless an angle of -1 is passed, the first handleImageProcess call resizes
     * the player.
     */
    private int mSavedImageOrientation = -1;
    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;

    private GLFullRectTexture mTextureDrawer;
    private WindowSurface mExternalSurface;

    /**
     * Preview size last sent by handleFullImageData. Both start at 0, so the first frame with a
     * nonzero size triggers a resize.
     */
    private int mSavedEffectWidth;
    private int mSavedEffectHeight;

    /**
     * Two allocators because one RGBA frame needs two targets at once: the player's output at
     * effect size and the converted image at image size. A single shared allocator would clear the
     * source while making the target whenever the sizes differ.
     */
    private final SingleRenderBufferAllocator mPlayerRenderBufferAllocator = new SingleRenderBufferAllocator();
    private final SingleRenderBufferAllocator mConvertRenderBufferAllocator = new SingleRenderBufferAllocator();

    private Effect mEffect;

    private Handler mProcessHandler;
    private ImageProcessedListener mProcessListener;

    /**
     * Count of frames handled, used only to choose which frames the debug save helpers write; it
     * is separate from the caller's frameNumber.
     */
    private int mFrameNumber;
    private FrameProcessor mFrameProcessor;

    public OffscreenPlayerThread(
            @NonNull Context context,
            @NonNull OffscreenEffectPlayerConfig config,
            @NonNull String token
    ) {
        super("OffscreenEffectPlayerThread");
        mContext = context;
        mConfig = config.getSimpleConfig();
        mAllocator = config.getSimpleConfig().getBufferAllocator();
        mVerticalPictureWidth = config.getVerticalPictureWidth();
        mVerticalPictureHeight = config.getVerticalPictureHeight();
        mMinDimension = config.getMinDimension();
        mMaxDimension = config.getMaxDimension();

        // The SDK is initialized with the token before EffectPlayer.create, and requireNonNull
        // turns a failed create into a NullPointerException thrown from this constructor.
        FenriroSdkManager.initialize(context, token);
        mEffectPlayer = Objects.requireNonNull(EffectPlayer.create(config.getEffectPlayerConfig()));
        final ProcessorConfiguration procConfig = ProcessorConfiguration.create();
        procConfig.setUseFutureFilter(config.getUseFutureFrameFilter());
        // The player reads processed frames from this processor, so every handler pushes a frame
        // before processFrame pops one.
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createRealtimeProcessor(config.getRealtimeProcessorMode(), procConfig));
        mEffectPlayer.setFrameProcessor(mFrameProcessor);
    }

    public OffscreenPlayerThread(
            @NonNull Context context,
            @NonNull EffectPlayer player,
            @NonNull Size previewSize,
            @NonNull OffscreenSimpleConfig config) {
        super("OffscreenEffectPlayerThread");
        mContext = context;

        // This constructor uses the player passed in and does no SDK initialization of its own.
        mEffectPlayer = player;
        final ProcessorConfiguration procConfig = ProcessorConfiguration.create();
        procConfig.setUseFutureFilter(config.getUseFutureFrameFilter());
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createRealtimeProcessor(config.getRealtimeProcessorMode(), procConfig));
        mEffectPlayer.setFrameProcessor(mFrameProcessor);
        mConfig = config;
        mAllocator = config.getBufferAllocator();

        // A 1280x720 preview gives min 720 and max 1280, so the vertical picture is 720x1280.
        mMinDimension = Math.min(previewSize.getWidth(), previewSize.getHeight());
        mMaxDimension = Math.max(previewSize.getWidth(), previewSize.getHeight());

        mVerticalPictureWidth = mMinDimension;
        mVerticalPictureHeight = mMaxDimension;
    }

    /**
     * Renders one frame on this thread's GL context; width and height are the player's size,
     * imageWidth and imageHeight the output size. It pops the processor's result and has the
     * player draw it into the cached render buffer, whose texture then feeds the external surface
     * and the listener. Throws RuntimeException when the result has no frame data or the draw
     * returns a negative id.
     */
    private void processFrame(
            @NonNull EffectPlayer player,
            int width,
            int height,
            int imageWidth,
            int imageHeight,
            @NonNull OEPImageFormat format,
            long frameNumber,
            @NonNull ImageOrientation orientation
    ) {
        // Rendering starts on the offscreen surface because an earlier frame may have left the
        // external surface current.
        mOffscreenSurface.makeCurrent();

        RenderBuffer renderBuffer = mPlayerRenderBufferAllocator.getRenderBuffer(width, height);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        ProcessorResult result = mFrameProcessor.pop();
        if (result.getFrameData() != null) {
            long originalId = player.drawWithExternalFrameData(result.getFrameData());
            if (originalId >= 0){
                // Debug save image from effect player buffer for the debugging purposes
                debugSaveEffectPlayerFrame(orientation, width, height);

                if (mExternalSurface != null) {
                    mExternalSurface.makeCurrent();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Square viewport of the longer side, which matches the square buffer set in
                    // handleSetSurface when that side equals mMaxDimension.
                    int viewportSize = Math.max(width, height);
                    GLES20.glViewport(0, 0, viewportSize, viewportSize);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // Flip textures vertically to correctly hold textures that are drawn NOT flipped
                    mTextureDrawer.draw(renderBuffer.getTextureId(), MATRIX_V_FLIP);

                    // The two lowest bits of the presentation time carry the rotation index
                    // For example, frame 10 (binary 1010) with index 3 gives (8 | 3) = 11. The
                    // index must fit in two bits (0..3), and the frame number's own low two bits
                    // are lost.
                    long timestampNanos = (frameNumber & ~3) | orientation.getRotationIndex();
                    mExternalSurface.setPresentationTime(timestampNanos);
                    mExternalSurface.swapBuffers();
                }

                // Listener and handler are read once, so the posted task uses the pair seen at
                // this frame even if handleSetListener replaces them later. If either is null, no
                // output bytes are produced.
                Handler handler = mProcessHandler;
                ImageProcessedListener processedListener = mProcessListener;
                if (handler != null && processedListener != null) {
                    if (format.isI420()) {
                        BufferAllocator allocator = mAllocator;
                        // Two bytes per pixel of rows padded to 8, as the converter reads them.
                        // 640x480 gives 614400 bytes. A new buffer goes to the listener per frame.
                        int bufferSize = ((imageWidth + 7) & ~7) * 2 * imageHeight;
                        ByteBuffer buffer;
                        if (allocator != null) {
                            buffer = allocator.allocateBuffer(bufferSize);
                        } else {
                            buffer = ByteBuffer.allocateDirect(bufferSize);
                        }

                        // The converter is cached per output size; it reads the player's texture
                        // and writes into buffer using the orientation's matrix and converter
                        // mode.
                        getYUVConverter(
                                imageWidth,
                                imageHeight
                        ).convert(
                                renderBuffer.getTextureId(), buffer,
                                orientation.getConvertMatrix(),
                                orientation.getConverterMode(),
                                format
                        );


                        debugSaveResultFrame(orientation, format, imageWidth, imageHeight, buffer);

                        // The listener receives the buffer on its own Handler thread, and because
                        // each frame gets a new buffer, later frames do not write into it.
                        handler.post(() -> {
                            processedListener.onImageProcessed(new ImageProcessResult(
                                    imageWidth,
                                    imageHeight,
                                    format,
                                    frameNumber,
                                    orientation,
                                    buffer
                            ));
                        });
                    } else if (format.isRGBA()) {
                        int componentByteSize = 4;
                        BufferAllocator allocator = mAllocator;
                        int bufferSize = imageWidth * componentByteSize * imageHeight;
                        ByteBuffer buffer;
                        if (allocator != null) {
                            buffer = allocator.allocateBuffer(bufferSize);
                        } else {
                            buffer = ByteBuffer.allocateDirect(bufferSize);
                        }

                        // RGBA output is drawn into a second buffer at image size with the
                        // orientation's convert matrix, and glReadPixels then reads from that
                        // bound framebuffer. A 640x480 image needs 1228800 bytes.
                        RenderBuffer renderBufferForConverterSurface =

                                mConvertRenderBufferAllocator.getRenderBuffer(imageWidth, imageHeight);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBufferForConverterSurface.getFrameBufferId());
                        GLES20.glViewport(0, 0, imageWidth, imageHeight);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        mTextureDrawer.draw(renderBuffer.getTextureId(), orientation.getConvertMatrix());

                        GLES20.glReadPixels(
                                0,
                                0,
                                imageWidth,
                                imageHeight,
                                GLES20.GL_RGBA,
                                GLES20.GL_UNSIGNED_BYTE,
                                buffer
                        );
                        debugSaveResultFrame(orientation, format, imageWidth, imageHeight, buffer);
                        // Rewound so the listener reads from the first byte.
                        buffer.rewind();

                        handler.post(() -> {
                            processedListener.onImageProcessed(new ImageProcessResult(
                                    imageWidth,
                                    imageHeight,
                                    format,
                                    frameNumber,
                                    orientation,
                                    buffer
                            ));
                        });
                    }
                }

                // Unbinds the render buffer so later GL calls on this context go to the default
                // framebuffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                throw new RuntimeException("Frame processing error: couldn't draw processed frame data");
            }
        } else {
            throw new RuntimeException("Frame processing error: frame processor error");
        }
    }

    /**
     * Maps the camera orientation to degrees; any value other than the three listed gives 0.
     * handleFullImageData turns the result into an ImageOrientation.
     */
    private int getAngleValue(@NonNull CameraOrientation orientation) {
        int deg;
        switch (orientation) {
            case DEG_90:
                deg = 90;
                break;
            case DEG_180:
                deg = 180;
                break;
            case DEG_270:
                deg = 270;
                break;
            default:
                deg = 0;
                break;
        }
        return deg;
    }

    private void debugSaveResultFrame(@NonNull ImageOrientation orientation, OEPImageFormat format, int imageWidth, int imageHeight, ByteBuffer buffer) {
        // Saves only the frames the config picks; the row stride passed equals imageWidth.
        if (mConfig.isSaveFrame(mFrameNumber)) {
            ImageDebugUtils.saveImageDetailed(mContext, format, buffer, imageWidth, imageHeight, imageWidth, "result.jpg", mFrameNumber, orientation);
        }
    }

    // mirror buffer vertically like OpenGL does
    private void debugSaveEffectPlayerFrame(@NonNull ImageOrientation orientation, int width, int height) {
        // Reads the framebuffer still bound at call time, the player's render buffer, then copies
        // its rows bottom to top. With height 3, output rows 0, 1 and 2 come from input rows 2, 1
        // and 0. Each pixel moves as one int, so channel order is kept.
        if (mConfig.isSaveFrame(mFrameNumber)) {
            ByteBuffer inBuffer = ByteBuffer.allocateDirect(width * height * 4);
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, inBuffer);

            IntBuffer intInBuffer = inBuffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            IntBuffer intOutBuffer = buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            for (int y = height - 1; y >= 0; --y) {
                intInBuffer.position(y * width);
                for (int x = 0; x < width; ++x)
                    intOutBuffer.put(intInBuffer.get());
            }

            buffer.rewind();

            ImageDebugUtils.saveImageDetailed(mContext, OEPImageFormat.RGBA, buffer, width, height, width, "player.jpg", mFrameNumber, orientation);
        }
    }

    @NonNull
    private YUVConverterMod getYUVConverter(int width, int height) {
        // Only one converter is kept, and a size change clears the old one before making a new
        // one. Alternating 640x480 and 1280x720 frames therefore rebuilds it every time.
        YUVConverterMod converter = mYUVConverter;
        if (converter == null) {
            converter = mYUVConverter = new YUVConverterMod(width, height);
        } else if (converter.getWidth() != width || converter.getHeight() != height) {
            converter.clear();
            converter = mYUVConverter = new YUVConverterMod(width, height);
        }
        return converter;
    }

    @NonNull
    @Override
    protected OffscreenPlayerHandler constructHandler() {
        return new OffscreenPlayerHandler(this);
    }

    @Override
    protected void preRunInit() {
        // The 16x16 offscreen surface only gives the context something to be current on; frames
        // are rendered into render buffers sized per call. Later calls, including
        // handleSetSurface, rely on mEglCore and the context made current here.
        mEglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        mOffscreenSurface = new OffscreenSurface(mEglCore, 16, 16);
        mOffscreenSurface.makeCurrent();
        EffectPlayer player = mEffectPlayer;
        // The player starts at the vertical picture size; handleImageProcess and
        // handleFullImageData resize it once frames arrive.
        player.surfaceCreated(mVerticalPictureWidth, mVerticalPictureHeight);
        player.playbackPlay();

        mTextureDrawer = new GLFullRectTexture(false);
    }

    @Override
    protected void postRunClear() {
        // The player is told its surface is gone before it is recycled. GL buffers and the
        // converter are freed while the context is still current, and only then is the context
        // detached and released.
        if (mEffectPlayer != null) mEffectPlayer.surfaceDestroyed();

        mEffectPlayer = (EffectPlayer) Recycler.recycle(mEffectPlayer);

        mConvertRenderBufferAllocator.clear();
        mPlayerRenderBufferAllocator.clear();

        if (mYUVConverter != null) mYUVConverter.clear();

        mEglCore.makeNothingCurrent();
        mEglCore.release();
    }

    /**
     * Loads asynchronously and keeps the effect for the JS calls and handleUnloadEffect. Does
     * nothing without a player or an effect manager.
     */
    public void handleLoadEffect(@NonNull String effectPath) {
        if (mEffectPlayer == null) {
            return;
        }
        final EffectManager ef = mEffectPlayer.effectManager();
        if (ef != null) {
            mEffect = ef.loadAsync(effectPath);
        }
    }

    /**
     * Same as the one-argument form, except that load runs synchronously when isAsync is false.
     */
    public void handleLoadEffect(@NonNull String effectPath, boolean isAsync) {
        if (mEffectPlayer == null) {
            return;
        }
        final EffectManager ef = mEffectPlayer.effectManager();
        if (ef != null) {
            mEffect = isAsync ? ef.loadAsync(effectPath) : ef.load(effectPath);
        }
    }

    /**
     * Feeds one camera Image. It resizes the player when the orientation angle changes, wraps the
     * three YUV planes with their row and pixel strides into a FullImageData, pushes it to the
     * processor and renders it with processFrame.
     */
    public void handleImageProcess(
            @NonNull Image image,
            @NonNull ImageOrientation orientation,
            @NonNull OEPImageFormat format,
            long frameNumber
    ) {
        EffectPlayer player = mEffectPlayer;
        if (player == null) {
            return;
        }

        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        final int effectPlayerWidth;
        final int effectPlayerHeight;

        // Angles 0 and 180 give a landscape player, and 90 and 270 a portrait one. With dimensions
        // 720 and 1280, angle 90 gives 720x1280.
        if (orientation.getImageOrientationAngle() % 180 == 0) {
            effectPlayerWidth = mMaxDimension;
            effectPlayerHeight = mMinDimension;
        } else {
            effectPlayerWidth = mMinDimension;
            effectPlayerHeight = mMaxDimension;
        }

        if (mSavedImageOrientation != orientation.getImageOrientationAngle()) {
            player.surfaceChanged(effectPlayerWidth, effectPlayerHeight);
            // Make sure that effect size isn't changed and it is the same as EP.
            final EffectManager ef = player.effectManager();
            if (ef != null) {
                ef.setEffectSize(effectPlayerWidth, effectPlayerHeight);
            }

            // Playback is started again after each resize.
            player.playbackPlay();
            mSavedImageOrientation = orientation.getImageOrientationAngle();
        }

        final Size inSize = new Size(imageWidth, imageHeight);
        // The frame data's orientation combines the image angle, the accelerometer device
        // orientation and the mirroring flag.
        FullImageData.Orientation fullImageOrientation = OrientationHelper.getOrientation(orientation.getImageOrientationAngle(), orientation.getAccelerometerDeviceOrientation(), orientation.isRequireMirroring());
        final Image.Plane[] planes = image.getPlanes();
        // Planes 0, 1 and 2 are taken as Y, U and V, so the image must have at least three planes.
        final Image.Plane planeY = planes[0];
        ByteBuffer bufferY = planeY.getBuffer();
        final Image.Plane planeU = planes[1];
        ByteBuffer bufferU = planeU.getBuffer();
        final Image.Plane planeV = planes[2];
        ByteBuffer bufferV = planeV.getBuffer();
        int strideY = planeY.getRowStride();
        int strideU = planeU.getRowStride();
        int strideV = planeV.getRowStride();
        int pixelStrideY = planeY.getPixelStride();
        int pixelStrideU = planeU.getPixelStride();
        int pixelStrideV = planeV.getPixelStride();

        FullImageData img = new FullImageData(
                inSize,
                bufferY,
                bufferU,
                bufferV,
                strideY,
                strideU,
                strideV,
                pixelStrideY,
                pixelStrideU,
                pixelStrideV,
                fullImageOrientation
        );

        FrameData data = FrameData.create();
        data.addFullImg(img);
        data.addFrameNumber(frameNumber);

        mFrameProcessor.push(data);
        image.close();

        processFrame(
                player,
                effectPlayerWidth,
                effectPlayerHeight,
                imageWidth,
                imageHeight,
                format,
                frameNumber,
                orientation
        );

        mFrameNumber++;
    }

    /**
     * Feeds caller-supplied image data instead of an Image. The player size follows the frame
     * size, swapped for 90 and 270 degree cameras, and is reset only when that size changes. An
     * optional releaser is attached to the data through ImageReleaserImpl.
     */
    public void handleFullImageData(@NonNull FullImageData data, @Nullable ReleaseCallback imageReleaser, @NonNull OEPImageFormat format, long frameNumber) {
        final EffectPlayer player = mEffectPlayer;

        if (player == null) {
            return;
        }
        int isRotated = (
                (data.getOrientation().getCameraOrientation() == CameraOrientation.DEG_90) ||
                        (data.getOrientation().getCameraOrientation() == CameraOrientation.DEG_270)
        ) ? 1 : 0;
        int rotation = this.getAngleValue(data.getOrientation().getCameraOrientation());
        Size size = data.getSize();
        // A 1280x720 frame at DEG_90 gives a 720x1280 player, while the output stays 1280x720
        // because processFrame receives the data's size unchanged.
        int previewSizeWidth = isRotated == 1 ? size.getHeight() : size.getWidth();
        int previewSizeHeight = isRotated == 1 ? size.getWidth() : size.getHeight();
        if ((mSavedEffectWidth != previewSizeWidth) || (mSavedEffectHeight != previewSizeHeight)) {
            final EffectManager ef = player.effectManager();
            if (ef != null) {
                ef.setEffectSize(previewSizeWidth, previewSizeHeight);
            }

            mSavedEffectWidth = previewSizeWidth;
            mSavedEffectHeight = previewSizeHeight;

            player.surfaceChanged(previewSizeWidth, previewSizeHeight);
            player.playbackPlay();
        }

        if (imageReleaser != null) {
            data.setImageReleaser(new ImageReleaserImpl(imageReleaser));
        }

        FrameData frameData = FrameData.create();
        frameData.addFullImg(data);
        frameData.addFrameNumber(frameNumber);
        mFrameProcessor.push(frameData);


        // The buffer orientation comes only from the camera angle.
        ImageOrientation orientation = ImageOrientation.getForBufferFrame(rotation);

        this.processFrame(player, previewSizeWidth, previewSizeHeight, size.getWidth(), size.getHeight(), format, frameNumber, orientation);
        ++this.mFrameNumber;
    }

    /**
     * Needs both a player and a loaded effect; otherwise nothing happens.
     */
    public void handleUnloadEffect() {
        if (mEffectPlayer == null || mEffect == null) {
            return;
        }
        final EffectManager ef = mEffectPlayer.effectManager();
        if (ef != null) {
            ef.unload(mEffect);
        }
    }

    /**
     * JS calls go to the last loaded effect and are dropped when none has been loaded.
     */
    public void handleCallJsMethod(@NonNull String method, @NonNull String param) {
        if (mEffect != null) {
            mEffect.callJsMethod(method, param);
        }
    }

    public void handleEvalJs(@NonNull String script, @Nullable JsCallback callback) {
        if (mEffect != null) {
            mEffect.evalJs(script, callback);
        }
    }

    /**
     * Both must be non-null for processFrame to produce output bytes; passing null for either
     * stops the output.
     */
    public void handleSetListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        mProcessListener = listener;
        mProcessHandler = handler;
    }

    public void handleSetSurface(@Nullable SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            // A square buffer of the longer dimension, so frames in either orientation fit the
            // square viewport processFrame draws.
            surfaceTexture.setDefaultBufferSize(mMaxDimension, mMaxDimension);
            // A surface set before is released first, as a null texture releases it.
            if (mExternalSurface != null) {
                mExternalSurface.release();
            }
            mExternalSurface = new WindowSurface(mEglCore, surfaceTexture);
        } else {
            if (mExternalSurface != null) {
                mExternalSurface.release();
                mExternalSurface = null;
            }
        }
    }

    /**
     * The playback calls and enableAudio use the player directly, so they must run while it
     * exists, before postRunClear.
     */
    public void handlePlaybackPlay() {
        mEffectPlayer.playbackPlay();
    }

    public void handlePlaybackPause() {
        mEffectPlayer.playbackPause();
    }

    public void handlePlaybackStop() {
        mEffectPlayer.playbackStop();
    }

    public void enableAudio(boolean enable) {
        // Audio is either at full volume or muted.
        final float volume = enable ? 1.f : 0.f;
        mEffectPlayer.effectManager().setEffectVolume(volume);
    }
}
