package com.fenriro.sdk.video;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FullImageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Clips are given to Robolectric's MediaExtractor and MediaCodec shadows: the extractor hands out
 * track bytes in chunks of the reader's buffer size and the decoder copies each input buffer to
 * its output, so one frame is one decoder input buffer. Byte i of the video track holds i.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractorTest {

    public static final int WIDTH = 8;
    public static final int HEIGHT = 4;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Registers a clip at the file's path: an audio track of 10 bytes in samples of at most 4
     * bytes (if audio), then a video track of WIDTH x HEIGHT turned by 90 degrees, with the given
     * extra format keys, and a decoder whose only color format is colorFormat.
     */
    public static File clip(File file, boolean audio, int frames, int frameSize, int colorFormat,
                            String... extraKeys) {
        final DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        if (audio) {
            final MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
            ShadowMediaExtractor.addTrack(source, format, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        final MediaFormat video = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        for (int i = 0; i < extraKeys.length; i += 2) {
            video.setInteger(extraKeys[i], Integer.parseInt(extraKeys[i + 1]));
        }
        final byte[] pixels = new byte[frames * frameSize];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) i;
        }
        ShadowMediaExtractor.addTrack(source, video, pixels);

        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(video)
                        .setColorFormats(new int[]{colorFormat})
                        .build())
                .build());
        return file;
    }

    /**
     * Extracts the whole file, describing each frame, error and the end. A frame's planes are
     * read from FullImageData's fields, as the engine gets them.
     */
    private static List<String> extract(File file) {
        final List<String> events = new ArrayList<>();
        try (VideoExtractor extractor = new VideoExtractor(file.getAbsolutePath(), new VideoExtractor.IVideoFrameCallback() {
            @Override
            public void onFrame(@NonNull FullImageData data, long timestampUs) {
                final StringBuilder frame = new StringBuilder(data.getSize() + " " + data.getOrientation().getCameraOrientation());
                for (int plane = 0; plane < 3; plane++) {
                    // Each plane starts at the byte whose value is its offset in the frame.
                    final ByteBuffer buffer = ReflectionHelpers.getField(data, "plane" + plane);
                    frame.append(" @").append(buffer.get(0))
                            .append("/").append((int) ReflectionHelpers.getField(data, "rowStride" + plane))
                            .append("/").append((int) ReflectionHelpers.getField(data, "pixelStride" + plane));
                }
                events.add(frame.toString());
            }

            @Override
            public void onError(@NonNull Throwable t) {
                events.add("error " + t.getMessage());
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        })) {
            while (extractor.hasNextFrame()) {
                extractor.extractNextFrame();
            }
        }
        return events;
    }

    @Test
    public void planesFollowTheDecoderColorFormatStrideAndSliceHeight() throws Exception {
        // Stride 10, slice height 6: Y is 60 bytes; planar U is 15 bytes at 60 and V at 75.
        final File planar = clip(mFolder.newFile("planar.mp4"), false, 1, 90,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaFormat.KEY_STRIDE, "10", MediaFormat.KEY_SLICE_HEIGHT, "6");
        assertEquals(List.of("8x4 DEG_90 @0/10/1 @60/5/1 @75/5/1", "finish"), extract(planar));

        // Without stride keys the stride is the width and the slice height the height. Semi-planar
        // V sits one byte after U, both stepping by two.
        ShadowMediaCodecList.reset();
        final File semiPlanar = clip(mFolder.newFile("semi.mp4"), false, 1, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        assertEquals(List.of("8x4 DEG_90 @0/8/1 @32/8/2 @33/8/2", "finish"), extract(semiPlanar));

        // A decoder offering neither gives an error for each frame, and the end still comes.
        ShadowMediaCodecList.reset();
        final File flexible = clip(mFolder.newFile("flexible.mp4"), false, 2, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        final String unknown = "error Unknown color format = 2135033992 (0x7f420888)";
        assertEquals(List.of(unknown, unknown, "finish"), extract(flexible));
    }

    /**
     * Robolectric's MediaCodec takes any call after stop; this one, as a device's, gives no buffer
     * once stopped, and counts its releases.
     */
    @Implements(MediaCodec.class)
    public static class ShadowStateMediaCodec extends ShadowMediaCodec {
        static int sReleases;
        private boolean mStopped;

        @Implementation
        protected void native_start() {
            mStopped = false;
            super.native_start();
        }

        @Implementation
        protected void native_stop() {
            mStopped = true;
        }

        @Implementation
        protected void native_release() {
            sReleases++;
        }

        @Implementation
        protected ByteBuffer getBuffer(boolean input, int index) {
            if (mStopped) {
                throw new IllegalStateException("stopped");
            }
            return super.getBuffer(input, index);
        }
    }

    /**
     * A decoder that gives a frame in its end-of-stream buffer: that frame comes before the end,
     * and the decoder is released at close.
     */
    @Test
    @Config(shadows = ShadowStateMediaCodec.class)
    public void theLastFrameIsDeliveredAndTheDecoderReleased() throws Exception {
        ShadowStateMediaCodec.sReleases = 0;
        final File file = clip(mFolder.newFile("last.mp4"), false, 1, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(48, 48,
                (in, out) -> out.put(in.hasRemaining() ? in : ByteBuffer.wrap(new byte[48]))));
        assertEquals(List.of("8x4 DEG_90 @0/8/1 @32/8/2 @33/8/2", "8x4 DEG_90 @0/8/1 @0/8/2 @0/8/2", "finish"),
                extract(file));
        assertEquals(1, ShadowStateMediaCodec.sReleases);
    }

    /**
     * The decoder has 10 buffers: output buffers that are not delivered, because building the frame
     * fails or because they are empty, must go back to it too, or the 11th frame never comes.
     */
    @Test
    public void undeliveredOutputBuffersGoBackToTheDecoder() throws Exception {
        final File flexible = clip(mFolder.newFile("flexible.mp4"), false, 12, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        assertEquals(13, extractWithin5s(flexible).size());

        // Every other output buffer is empty, as when a decoder holds frames back.
        ShadowMediaCodecList.reset();
        final File holding = clip(mFolder.newFile("holding.mp4"), false, 24, 48,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        final int[] inputs = {0};
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(48, 48, (in, out) -> {
            if (inputs[0]++ % 2 == 0) {
                out.put(in);
            }
        }));
        assertEquals(13, extractWithin5s(holding).size());
    }

    private static List<String> extractWithin5s(File file) throws Exception {
        final FutureTask<List<String>> extraction = new FutureTask<>(() -> extract(file));
        final Thread thread = new Thread(extraction);
        thread.setDaemon(true);
        thread.start();
        try {
            return extraction.get(5, TimeUnit.SECONDS);
        } finally {
            thread.interrupt();
        }
    }
}
