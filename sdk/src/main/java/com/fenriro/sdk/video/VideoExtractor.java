/*
 * Decodes the first video track of a file one frame per extractNextFrame call and hands each
 * decoded YUV frame to an IVideoFrameCallback. The first call creates, configures and starts a
 * MediaCodec decoder. doExtract then feeds compressed samples from the extractor and drains
 * decoded buffers, stopping after one non-empty output buffer or at end of stream. Frame geometry
 * and color format come from the track format and are refreshed when the output format changes.
 * createFullImageData wraps the codec buffer's planes without copying them. mInputDone and
 * mOutputDone persist across calls.
 */
package com.fenriro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.types.FullImageData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Extracts video frames using MediaCodec.
 */
public class VideoExtractor extends BaseExtractor {

    /**
     * Callback for video extraction.
     */
    public interface IVideoFrameCallback {
        void onFrame(@NonNull FullImageData data, long timestampUs);
        void onError(@NonNull Throwable t);
        void onFinish();
    }

    private final IVideoFrameCallback mCallback;

    private MediaCodec mDecoder;

    private int mColorFormat;

    private int mWidth;

    private int mHeight;

    private int mStride;

    private int mSliceHeight;

    /**
     * Starts at 0 and keeps its last value whenever a format lacks KEY_ROTATION.
     */
    private int mRotation = 0;

    /**
     * mInputDone is set once end of stream has been queued to the decoder, and mOutputDone once
     * the decoder emits its end-of-stream buffer. Both flags survive between extractNextFrame
     * calls.
     */
    private boolean mOutputDone = false;

    private boolean mInputDone = false;

    /**
     * Construction fails with a RuntimeException from the base class when the file has no track
     * whose mime type starts with video/.
     */
    public VideoExtractor(String filename,
                          IVideoFrameCallback callback) {
        super(filename, "video/");
        mCallback = callback;
    }

    private void createDecoder() throws IOException {
        final MediaFormat format = getMediaFormat();
        final String mime = Objects.requireNonNull(format.getString(MediaFormat.KEY_MIME));

        mDecoder = Objects.requireNonNull(MediaCodec.createDecoderByType(mime));

        // The chosen color format is written into the track format before configure, so the
        // decoder is asked for that layout. The same format then seeds the frame geometry.
        int colorFormat = detectColorFormat(mDecoder, mime);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mDecoder.configure(format, null, null, 0);

        updateOutputFrameInfo(format);
    }

    private void updateOutputFrameInfo(MediaFormat format) {
        mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        // Without stride or slice-height keys, rows are taken as tightly packed: stride equals
        // width, and slice height equals height.
        mStride = format.containsKey(MediaFormat.KEY_STRIDE)
                ? format.getInteger(MediaFormat.KEY_STRIDE)
                : mWidth;

        mSliceHeight = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)
                ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT)
                : mHeight;

        mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);

        mRotation = format.containsKey(MediaFormat.KEY_ROTATION)
                ? format.getInteger(MediaFormat.KEY_ROTATION)
                : mRotation;
    }

    /**
     * Returns the first planar or semi-planar YUV420 format the decoder lists, and flexible YUV420
     * otherwise. createFullImageData accepts only the first two, so any other output color format
     * makes frame creation throw and report through onError.
     */
    private int detectColorFormat(@NonNull MediaCodec codec, @NonNull String mime) {
        final MediaCodecInfo.CodecCapabilities capabilities =
                codec.getCodecInfo().getCapabilitiesForType(mime);
        for (int format : capabilities.colorFormats) {
            boolean planar = format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            boolean semiPlanar = format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            if (planar || semiPlanar) {
                return format;
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    private void doExtract() {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        boolean moreDataExpected = true;
        while (moreDataExpected && !mOutputDone) {
            if (!mInputDone) {
                // Waits up to 10 ms (10000 µs) for a free input buffer. If none is ready, this
                // pass only drains output.
                final int inputBufferIndex = mDecoder.dequeueInputBuffer(10000L);
                if (inputBufferIndex >= 0) {
                    final ByteBuffer inputBuffer = mDecoder.getInputBuffer(inputBufferIndex);
                    if (inputBuffer != null) {
                        final int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor has no samples left. An empty buffer
                        // flagged end of stream is queued once, and no further input is read.
                        if (sampleSize < 0) {
                            mDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            mInputDone = true;
                        } else {
                            final long presentationTimeUs = mExtractor.getSampleTime();
                            mDecoder.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                                    presentationTimeUs, 0);
                            mExtractor.advance();
                        }
                    }
                }
            }

            // This also waits up to 10 ms. The two status codes below need no action and simply
            // loop again.
            int decoderStatus = mDecoder.dequeueOutputBuffer(info, 10000L);
            switch (decoderStatus) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    final MediaFormat newFormat = mDecoder.getOutputFormat();
                    // Frames that follow use the decoder's output geometry and color format, which
                    // can differ from the track format.
                    updateOutputFrameInfo(newFormat);
                    break;
                }
                default:
                    // Any other negative status throws, and extractNextFrame turns it into
                    // onError.
                    if (decoderStatus < 0) {
                        throw new RuntimeException("Unexpected result from dequeueOutputBuffer: " + decoderStatus);
                    }
                    // The decoder is stopped below, once this last buffer is read and released.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mOutputDone = true;
                    }
                    // An empty buffer, such as a bare end-of-stream buffer, is released without
                    // being delivered and does not end the loop.
                    final boolean doRender = info.size != 0;
                    if (doRender) {
                        final ByteBuffer buffer;
                        try {
                            buffer = mDecoder.getOutputBuffer(decoderStatus);
                        } catch (Exception e) {
                            mCallback.onError(e);
                            break;
                        }

                        // Only one frame is delivered per call
                        moreDataExpected = false;
                        try {
                            final CameraOrientation orientation =
                                    CameraUtils.degreesToCameraOrientation(mRotation);
                            final FullImageData.Orientation effectPlayerOrientation =
                                    new FullImageData.Orientation(orientation, false, 0);

                            final FullImageData data = createFullImageData(mColorFormat, buffer,
                                    mWidth, mHeight, mStride, mSliceHeight,
                                    effectPlayerOrientation);
                            // onFrame runs on the thread calling extractNextFrame. An exception it
                            // throws is passed to onError, and the buffer is still released.
                            mCallback.onFrame(data, info.presentationTimeUs);
                        } catch (Exception e) {
                            mCallback.onError(e);
                        }
                    }
                    // Every buffer goes back, delivered or not, and only after onFrame returns. The
                    // image planes are slices sharing this codec buffer, so the callback must copy
                    // any data it keeps.
                    mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (mOutputDone) {
                        mDecoder.stop();
                    }
                    break;
            }
        }

        // onFinish fires in whichever call sees the end-of-stream buffer, and that call may also
        // deliver the last frame.
        if (mOutputDone) {
            mCallback.onFinish();
        }
    }

    private FullImageData createFullImageData(int colorFormat, ByteBuffer buffer,
                                              int width, int height, int stride,
                                              int sliceHeight,
                                              FullImageData.Orientation orientation) {
        boolean semiPlanar =
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        boolean planar =
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        if (!semiPlanar && !planar) {
            throw new RuntimeException("Unknown color format = " + colorFormat + " (0x" + Integer.toHexString(colorFormat) + ")");
        }

        // With stride 640, semi-planar data keeps chroma rows 640 bytes apart with pixel stride 2
        // for interleaved pairs. Planar data uses separate half-width planes with row stride 320
        // and pixel stride 1.
        final int chromaStride = semiPlanar ? stride : stride / 2;
        final int chromaPixelStride = semiPlanar ? 2 : 1;
        final Size size = new Size(width, height);

        // Each slice starts at the current position and runs to the limit, so the position is
        // moved before each slice. The buffer is left positioned at the V offset.
        buffer.position(0);
        final ByteBuffer yBuf = buffer.slice();

        // With stride 640 and slice height 480, U starts at 640*480 = 307200. Semi-planar V is one
        // byte later, at 307201. Planar V is at 640*5*480/4 = 384000, which is U plus a
        // quarter-size plane of 76800.
        int uOffset = stride * sliceHeight;
        buffer.position(uOffset);
        final ByteBuffer uBuf = buffer.slice();

        int vOffset = uOffset;
        if (semiPlanar) {
            vOffset += 1;
        } else {
            vOffset = stride * 5 * sliceHeight / 4;
        }
        buffer.position(vOffset);
        final ByteBuffer vBuf = buffer.slice();

        return new FullImageData(
                size,
                yBuf,
                uBuf,
                vBuf,
                stride,
                chromaStride,
                chromaStride,
                1,
                chromaPixelStride,
                chromaPixelStride,
                orientation);
    }

    /**
     * Depends only on mOutputDone, so errors never end it. It turns false once the end-of-stream
     * output buffer has been seen.
     */
    public boolean hasNextFrame() {
        return !mOutputDone;
    }

    /**
     * Decoder setup runs only while mDecoder is null. Any exception from setup or decoding is
     * reported through onError instead of being thrown to the caller.
     */
    public void extractNextFrame() {
        try {
            if (mDecoder == null) {
                createDecoder();
                mDecoder.start();
            }
            doExtract();
        } catch (Exception e) {
            mCallback.onError(e);
        }
    }

    @Override
    public void close() {
        // The decoder is stopped and released before the base class releases the extractor.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        super.close();
    }
}
