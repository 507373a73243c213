/*
 * Feeds a live sequence of frames into a video frame processor, which is created with offline
 * mode, future filtering and future interpolation all off. Callers either push ready FrameData, or
 * push a FramePixelBuffer. A FramePixelBuffer is converted as in the photo path, as 8-bit packed
 * pixels or I420 planes, then wrapped in new FrameData and sent through the FrameData push. Each
 * push stores the caller's frame time, and getFrameTimeNanos returns it. attach and detach do
 * nothing.
 */
package com.fenriro.sdk.input;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.Objects;

public class StreamInput implements IInput {
    private final FrameProcessor mFrameProcessor;
    /**
     * Holds the frame time from the most recent push, and stays 0 until the first push.
     */
    private long mTimestamp = 0;

    public StreamInput() {
        final ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());
        config.setUseOfflineMode(false);
        config.setUseFutureFilter(false);
        config.setUseFutureInterpolate(false);
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createVideoProcessor(config));
    }

    /**
     * Push frame into frame processor.
     *
     * @param frameData      Frame data from stream
     * @param frameTimeNanos Frame timestamp in nanos
     */

    public void push(@NonNull FrameData frameData,
                     long frameTimeNanos) {
        mFrameProcessor.push(frameData);
        // This is set after the processor has the frame, so a reader checking between the two
        // lines sees the previous frame's time.
        mTimestamp = frameTimeNanos;
    }

    public void push(FramePixelBuffer framePixelBuffer,
                     Orientation faceOrient,
                     boolean isFrontCam,
                     long frameTimeNanos) {
        FramePixelBufferFormat basePixelBufferFormat = framePixelBuffer.getFormat();
        FullImageData.Orientation orientation = CameraUtils.makeFullImageDataOrientation(
            faceOrient,
            isFrontCam
        );
        FullImageData fullImgData;
        // An 8-bit-per-channel buffer uses one buffer and row stride. I420 uses three planes, each
        // with its own row and pixel stride, plus color range and standard.
        if (basePixelBufferFormat.isBpc8()) {
            fullImgData = new FullImageData(
                framePixelBuffer.getBuffer(),
                new Size(framePixelBuffer.getWidth(), framePixelBuffer.getHeight()),
                framePixelBuffer.getBytesPerRow(),
                orientation
            );
        } else if (basePixelBufferFormat.isI420()) {
            fullImgData = new FullImageData(
                new Size(framePixelBuffer.getWidth(), framePixelBuffer.getHeight()),
                framePixelBuffer.getPlane(0),
                framePixelBuffer.getPlane(1),
                framePixelBuffer.getPlane(2),
                framePixelBuffer.getBytesPerRowOfPlane(0),
                framePixelBuffer.getBytesPerRowOfPlane(1),
                framePixelBuffer.getBytesPerRowOfPlane(2),
                framePixelBuffer.getBytesPerPixelOfPlane(0),
                framePixelBuffer.getBytesPerPixelOfPlane(1),
                framePixelBuffer.getBytesPerPixelOfPlane(2),
                orientation,
                // alphaPlaneBuffer = null, for I420 format
                null,
                basePixelBufferFormat.getColorRange(),
                basePixelBufferFormat.getColorStandard()
            );
        } else {
            // Unsupported formats throw before any FrameData is built or pushed.
            throw new RuntimeException("Unknown format: " + basePixelBufferFormat);
        }
        final FrameData frameData = Objects.requireNonNull(FrameData.create());
        frameData.addFullImg(fullImgData);
        // The frame number comes from System.nanoTime() at conversion time. frameTimeNanos is not
        // written into the FrameData; it is only stored in mTimestamp.
        frameData.addFrameNumber(System.nanoTime());
        push(frameData, frameTimeNanos);
    }

    public void push(FramePixelBuffer framePixelBuffer,
                     long frameTimeNanos) {
        // Defaults to Orientation.UP and a rear camera.
        push(framePixelBuffer, Orientation.UP, false, frameTimeNanos);
    }

    /**
     * Get FrameProcessor for this input.
     */

    @NonNull
    @Override
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    public long getFrameTimeNanos() {
        return mTimestamp;
    }

    @Override
    public void attach() {
        // Not required
    }

    @Override
    public void detach() {
        // Not required
    }
}
