package com.fenriro.sdk.output;

import android.graphics.Rect;
import android.util.Size;

import com.fenriro.sdk.entity.WatermarkInfo;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.WatermarkRenderer;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.render_target.IRenderTargetPresentable;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;
import com.fenriro.sdk.video.RecordingState;
import com.fenriro.sdk.video.VideoFileRecorder;

/**
 * Output for {@link Player} that records the rendered frames into a video file.
 * <p>
 * The recording surface is created on the first {@link #present(IRenderTargetPresentable)} call
 * made while recording is in progress, using the EGL context of the render target.
 */
public class VideoOutput extends VideoFileRecorder implements IOutput {

    private ContentMode mContentMode;
    private WatermarkRenderer mWatermarkRenderer;
    private Size mRecordingSize;

    /**
     * Initialize a new instance of {@link VideoOutput}.
     * Default content mode is {@link ContentMode#ASPECT_FILL}.
     */
    public VideoOutput() {
        super("VideoOutput");

        setContentMode(ContentMode.ASPECT_FILL);
        mWatermarkRenderer = new WatermarkRenderer();
    }

    /**
     * Set the recording mode.
     *
     * @param contentMode new value for the recording mode.
     */
    public void setContentMode(ContentMode contentMode) {
        mContentMode = contentMode;
    }

    public void setWatermark(WatermarkInfo watermarkInfo) {
        mWatermarkRenderer.init(watermarkInfo);
    }

    /**
     * Render frame to output's surface. If recording is in progress and the surface is not presented,
     * it will be created.
     *
     * @param renderTarget render target whose frame is presented.
     */
    @Override
    public synchronized void present(IRenderTargetPresentable renderTarget) {
        WindowSurface surface = getRenderingSurface();
        // The recording surface is created lazily on the first frame seen while recording is in
        // progress. mRecordingSize is fixed at that point, so later frames of another rendering
        // size are fitted into the original recording size.
        if (surface == null && getRecordingState() == RecordingState.IN_PROGRESS) {
            // The cast requires an OpenGLRenderTarget; any other IRenderTargetPresentable throws
            // ClassCastException here.
            EglCore eglCore = ((OpenGLRenderTarget) renderTarget).getContext();
            mRecordingSize = renderTarget.getRenderingSize();
            initializeMuxerAndSurface(eglCore, mRecordingSize);
            surface = getRenderingSurface();
        }

        if (surface != null && getRecordingState() == RecordingState.IN_PROGRESS) {
            Size outputSize = renderTarget.getRenderingSize();
            // The recording size is the destination and the current rendering size the source, the
            // same argument order ViewOutput uses.
            Rect frameLayout = FrameLayoutHelper.calculateFrameLayout(mRecordingSize, outputSize, mContentMode);
            renderTarget.present(surface, frameLayout);
            // Drawn after the frame so the watermark lies on top of it, sized to the recording
            // surface.
            mWatermarkRenderer.draw(mRecordingSize.getWidth(), mRecordingSize.getHeight());
            frameAvailable(renderTarget.getFrameTimeNanos());
            surface.swapBuffers();
        }
    }

    @Override
    public synchronized void close() {
        // The recorder is closed first, then the watermark renderer is released.
        super.close();
        mWatermarkRenderer.close();
    }
}
