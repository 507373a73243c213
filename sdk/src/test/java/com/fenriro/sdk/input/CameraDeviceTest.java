/*
 * Tests that a photo taken with PhotoInput from a CameraDevice reaches a Player as one frame
 * turned by the sensor orientation, and that each way a take can fail ends in an error passed to
 * the take callback. The two shadows provide the captured image: a capture posts one frame to each
 * target surface, and each image gets three planes. addCamera must run before a CameraDevice is
 * built for id "0". take then drains the main looper, where the camera's work and callbacks run,
 * so every assertion after it sees the finished result.
 */
package com.fenriro.sdk.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.internal.camera.CameraFormatHelper;
import com.fenriro.sdk.output.FrameOutput;
import com.fenriro.sdk.player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric's camera opens and configures a capture session but never delivers an image, and
 * its ImageReader images have no planes. The two shadows below stand in for the camera hardware:
 * a capture draws one image into each of its targets, and a YUV image has its three planes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDeviceTest.ShadowStillCaptureSession.class, CameraDeviceTest.ShadowYuvSurfaceImage.class})
public class CameraDeviceTest {

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowStillCaptureSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // getTargets is not public API, so it is called by reflection; it yields the surfaces
            // the request was built to draw into.
            final Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            for (Surface target : targets) {
                // Locking and posting an untouched canvas queues one frame on the surface, which
                // an ImageReader behind it turns into the captured image.
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            // The callback and handler are never used, so the returned sequence id only has to be
            // a valid number.
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowYuvSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // Y has one byte per pixel and the U and V planes are halved both ways: for 1280x720,
            // Y has 921600 bytes and row stride 1280, and U and V have 230400 bytes each and row
            // stride 640.
            final int size = getWidth() * getHeight();
            return new Image.Plane[]{plane(getWidth(), size), plane(getWidth() / 2, size / 4), plane(getWidth() / 2, size / 4)};
        }

        private static Image.Plane plane(int rowStride, int size) {
            // Each plane gets its own zero-filled buffer, and getBuffer returns that same buffer
            // on every call.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            return new Image.Plane() {
                @Override
                public int getRowStride() { return rowStride; }

                @Override
                public int getPixelStride() { return 1; }

                @Override
                public ByteBuffer getBuffer() { return buffer; }
            };
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    // Holds the string of each error reported through take, so a test can compare them all at once
    // and in order.
    private final List<String> mErrors = new ArrayList<>();

    /** Adds camera "0": a back camera turned by 90 degrees that gives YUV_420_888 only. */
    private void addCamera() {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Offers YUV_420_888 only, at two sizes, so 1280x720 is the largest size and there is no
        // RGBA_8888 output.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                        .build());
        // A back camera, so the frame is not mirrored and only the 90 degree sensor turn changes
        // its size.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(mContext.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    private void take(PhotoInput input, CameraDevice camera) {
        input.take(camera, error -> mErrors.add(error.toString()));
        // The camera's work and callbacks run on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraPhotoReachesThePlayerTurnedBySensorOrientation() {
        addCamera();
        final Player player = new Player();
        final PhotoInput input = new PhotoInput();
        final List<String> frames = new ArrayList<>();
        // Records each frame that reaches the output as "widthxheight".
        final FrameOutput output = new FrameOutput((out, frame) -> frames.add(frame.getWidth() + "x" + frame.getHeight()));
        player.use(input, output);
        // In manual mode the test calls render() itself, so it knows exactly how many frames were
        // drawn before it checks the list.
        player.setRenderMode(Player.RenderMode.MANUAL);
        player.play();

        final CameraDevice camera = new CameraDevice(mContext, "0");
        camera.open();
        take(input, camera);

        // The largest size, 1280x720, turned by the sensor's 90 degrees.
        assertEquals(List.of(), mErrors);
        // The test requires render() to report a drawn frame, which can only come from the
        // captured photo.
        assertTrue(player.render());
        assertEquals(List.of("720x1280"), frames);
        // RGBA_8888 is not offered, so YUV_420_888 is the preferable format from now on.
        assertEquals(ImageFormat.YUV_420_888, CameraFormatHelper.getPreferablePreviewFormat(mContext));

        // Closing the camera sends its callbacks to the main looper, so the looper is drained
        // before the player and the output are closed.
        camera.close();
        shadowOf(Looper.getMainLooper()).idle();
        player.close();
        output.close();
    }

    @Test
    public void photoThatCannotBeTakenEndsInIErrorOccurred() {
        // Three takes that must each fail, and each adds one error in the order the takes were
        // made.
        addCamera();
        final PhotoInput input = new PhotoInput();
        // Never opened.
        take(input, new CameraDevice(mContext, "0"));

        // An id the camera service does not know fails to open.
        final CameraDevice unknown = new CameraDevice(mContext, "7");
        // Id "7" was never added to the camera service, so opening it fails; the assertion below
        // expects an IllegalArgumentException with no message.
        unknown.open();
        take(input, unknown);

        // Asked while opening and closed before the camera opens.
        final CameraDevice closed = new CameraDevice(mContext, "0");
        // The looper has not run yet, so the camera is still opening when the take is asked and is
        // closed before it opens.
        closed.open();
        input.take(closed, error -> mErrors.add(error.toString()));
        closed.close();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("java.lang.IllegalStateException: Camera 0 is not opened",
                "java.lang.IllegalArgumentException",
                "java.lang.IllegalStateException: Camera 0 is closed"), mErrors);
        // A null frame from the input's frame processor shows that none of the failed takes pushed
        // a frame.
        assertNull(input.frameProcessor().pop().getFrameData());
    }
}
