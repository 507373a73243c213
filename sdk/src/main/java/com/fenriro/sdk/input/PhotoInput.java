/*
 * Turns single still images into frame data for one photo frame processor, which is created in the
 * constructor with offline mode on and future filtering off. A still can come from a camera
 * device's photo capture, a Bitmap, an Image or a FramePixelBuffer. Each take overload turns the
 * face orientation and front-camera flag into a FullImageData orientation, wraps the pixels, and
 * ends in the private push. The shorter overloads default to Orientation.UP and a rear camera. No
 * frame time is kept, so getFrameTimeNanos reports 0, and attach and detach do nothing.
 */
package com.fenriro.sdk.input;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.Objects;

public class PhotoInput implements IInput {
    private final FrameProcessor mFrameProcessor;

    public PhotoInput() {
        // requireNonNull makes a null factory result fail here, at construction, instead of at the
        // first push.
        final ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());
        config.setUseFutureFilter(false);
        config.setUseOfflineMode(true);
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createPhotoProcessor(config));
    }

    public void take(@NonNull final CameraDevice cameraDevice,
                     @Nullable final CameraDevice.IErrorOccurred errorOccurred) {
        // The push runs later, when the camera hands back the captured image; capture errors go to
        // errorOccurred, which may be null.
        cameraDevice.takePhoto(fullImgProvider -> push(fullImgProvider.getFullImageData()),
                errorOccurred);
    }

    public void take(Bitmap bmp) {
        take(bmp, Orientation.UP, false);
    }

    public void take(Bitmap bmp, Orientation faceOrient, boolean isFrontCam) {
        // The FullImageData orientation depends on both the face orientation and the camera side,
        // because a front camera's image is mirrored relative to a rear one.
        FullImageData.Orientation orientation = CameraUtils.makeFullImageDataOrientation(faceOrient, isFrontCam);
        FullImageData fullImgData = new FullImageData(bmp, orientation);
        push(fullImgData);
    }

    public void take(Image img) {
        take(img, Orientation.UP, false);
    }

    public void take(FramePixelBuffer framePixelBuffer,
                     Orientation faceOrient,
                     boolean isFrontCam) {
        FramePixelBufferFormat basePixelBufferFormat = framePixelBuffer.getFormat();
        FullImageData.Orientation orientation = CameraUtils.makeFullImageDataOrientation(
            faceOrient,
            isFrontCam
        );
        FullImageData fullImgData;
        // An 8-bit-per-channel buffer is passed as one buffer with a single row stride. I420 is
        // passed as three planes, each with its own row and pixel stride, plus the format's color
        // range and standard.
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
            // Any other format throws before anything reaches the processor.
            throw new RuntimeException("Unknown format: " + basePixelBufferFormat);
        }
        push(fullImgData);
    }

    public void take(FramePixelBuffer framePixelBuffer) {
        take(framePixelBuffer, Orientation.UP, false);
    }

    public void take(Image img, Orientation faceOrient, boolean isFrontCam) {
        FullImageData.Orientation orientation = CameraUtils.makeFullImageDataOrientation(faceOrient, isFrontCam);
        FullImageData fullImgData = new FullImageData(img, orientation);
        push(fullImgData);
    }

    private void push(@NonNull final FullImageData fullImageData) {
        final FrameData frameData = Objects.requireNonNull(FrameData.create());
        frameData.addFullImg(fullImageData);
        // The frame number is System.nanoTime() at push time, not the image's capture time, so the
        // numbers rise with each push.
        frameData.addFrameNumber(System.nanoTime());
        mFrameProcessor.push(frameData);
    }

    @NonNull
    @Override
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    public long getFrameTimeNanos() {
        // A still image has no timeline, so this is always 0.
        return 0;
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
