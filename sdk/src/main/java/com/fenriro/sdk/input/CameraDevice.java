package com.fenriro.sdk.input;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.internal.camera.CameraFormatHelper;
import com.fenriro.sdk.internal.camera.PreviewSizeComparator;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FullImageData;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One camera of the device, through camera2, taking still photos. open, takePhoto and close may
 * be called from any thread: the work and every callback run on the main thread, in call order.
 * A photo asked for while the camera is still opening is taken once it is open.
 */
public class CameraDevice implements Closeable {

    /**
     * Receives a taken photo.
     */
    public interface IPhotoTaken {
        void onPhotoTaken(@NonNull IFullImageDataProvider fullImageDataProvider);
    }

    /**
     * Gives a taken photo as a frame.
     */
    public interface IFullImageDataProvider {
        @NonNull
        FullImageData getFullImageData();
    }

    /**
     * Receives why the camera could not be opened or a photo could not be taken.
     */
    public interface IErrorOccurred {
        void onErrorOccurred(@NonNull Throwable error);
    }

    private final Context mContext;

    private final CameraManager mCameraManager;

    private final String mCameraId;

    private final Handler mHandler;

    // The fields below are used on the main thread only.

    @Nullable
    private android.hardware.camera2.CameraDevice mCamera = null;

    /**
     * True from openCamera until the camera opens or fails. An opened camera arriving while this
     * is false is not wanted any more and is closed.
     */
    private boolean mOpening = false;

    /**
     * Why the last open failed, reported to photos asked for afterwards.
     */
    @Nullable
    private Throwable mOpenError = null;

    private final List<PhotoCapture> mPendingCaptures = new ArrayList<>();

    private final android.hardware.camera2.CameraDevice.StateCallback mStateCallback =
            new android.hardware.camera2.CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull android.hardware.camera2.CameraDevice camera) {
                    if (!mOpening) {
                        // close was called while opening
                        camera.close();
                        return;
                    }
                    mOpening = false;
                    mCamera = camera;
                    final List<PhotoCapture> pending = new ArrayList<>(mPendingCaptures);
                    mPendingCaptures.clear();
                    for (PhotoCapture capture : pending) {
                        capture.start(camera);
                    }
                }

                @Override
                public void onDisconnected(@NonNull android.hardware.camera2.CameraDevice camera) {
                    camera.close();
                    onCameraFailed(new RuntimeException("Camera " + mCameraId + " is disconnected"));
                }

                @Override
                public void onError(@NonNull android.hardware.camera2.CameraDevice camera, int error) {
                    // For example ERROR_CAMERA_IN_USE or ERROR_CAMERA_DISABLED, a refusal.
                    camera.close();
                    onCameraFailed(new RuntimeException("Camera " + mCameraId + " error: " + error));
                }
            };

    /**
     * @param context  Context to reach the camera service.
     * @param cameraId Camera id, one of {@link CameraManager#getCameraIdList()}.
     */
    public CameraDevice(@NonNull Context context, @NonNull String cameraId) {
        mContext = context;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mCameraId = cameraId;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Opens the camera. Needs the CAMERA permission; a failure is reported to the photos asked for.
     */
    public void open() {
        mHandler.post(this::openCamera);
    }

    /**
     * Takes one still photo at the largest size of the preferable format. The photo or the error
     * comes on the main thread. The camera must be opened before.
     *
     * @param callback      Receives the photo.
     * @param errorOccurred Receives the error, may be null.
     */
    public void takePhoto(@NonNull IPhotoTaken callback, @Nullable IErrorOccurred errorOccurred) {
        mHandler.post(() -> capture(new PhotoCapture(callback, errorOccurred)));
    }

    /**
     * Closes the camera. Photos not taken yet are reported as errors.
     */
    @Override
    public void close() {
        mHandler.post(this::closeCamera);
    }

    private void openCamera() {
        mOpenError = null;
        mOpening = true;
        try {
            mCameraManager.openCamera(mCameraId, mStateCallback, mHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // IllegalArgumentException for an unknown camera id, SecurityException without the
            // permission.
            onCameraFailed(e);
        }
    }

    private void closeCamera() {
        mOpening = false;
        if (mCamera != null) {
            // Also closes the session of a photo in progress, which reports it.
            mCamera.close();
            mCamera = null;
        }
        failPending(new IllegalStateException("Camera " + mCameraId + " is closed"));
    }

    private void onCameraFailed(@NonNull Throwable error) {
        mOpening = false;
        mCamera = null;
        mOpenError = error;
        failPending(error);
    }

    private void failPending(@NonNull Throwable error) {
        final List<PhotoCapture> pending = new ArrayList<>(mPendingCaptures);
        mPendingCaptures.clear();
        for (PhotoCapture capture : pending) {
            capture.fail(error);
        }
    }

    private void capture(@NonNull PhotoCapture capture) {
        if (mCamera != null) {
            capture.start(mCamera);
        } else if (mOpening) {
            mPendingCaptures.add(capture);
        } else if (mOpenError != null) {
            capture.fail(mOpenError);
        } else {
            capture.fail(new IllegalStateException("Camera " + mCameraId + " is not opened"));
        }
    }

    /**
     * Copies the planes so the frame stays valid after the image is closed. One plane is taken
     * as RGBA, three as YUV_420_888.
     */
    @NonNull
    private static FullImageData copyToFullImageData(@NonNull Image image,
                                                     @NonNull FullImageData.Orientation orientation) {
        final Image.Plane[] planes = image.getPlanes();
        final Size size = new Size(image.getWidth(), image.getHeight());
        if (planes.length == 1) {
            return new FullImageData(copyOf(planes[0].getBuffer()), size,
                    planes[0].getRowStride(), orientation);
        }
        return new FullImageData(
                size,
                copyOf(planes[0].getBuffer()),
                copyOf(planes[1].getBuffer()),
                copyOf(planes[2].getBuffer()),
                planes[0].getRowStride(),
                planes[1].getRowStride(),
                planes[2].getRowStride(),
                planes[0].getPixelStride(),
                planes[1].getPixelStride(),
                planes[2].getPixelStride(),
                orientation);
    }

    @NonNull
    private static ByteBuffer copyOf(@NonNull ByteBuffer buffer) {
        final ByteBuffer copy = ByteBuffer.allocateDirect(buffer.remaining());
        copy.put(buffer);
        copy.flip();
        return copy;
    }

    /**
     * One photo: an ImageReader, a capture session on it and one still capture request. Ends
     * with exactly one photo or one error.
     */
    private final class PhotoCapture extends CameraCaptureSession.StateCallback
            implements ImageReader.OnImageAvailableListener {

        private final IPhotoTaken mCallback;

        @Nullable
        private final IErrorOccurred mErrorOccurred;

        private FullImageData.Orientation mOrientation;

        @Nullable
        private ImageReader mImageReader = null;

        @Nullable
        private CameraCaptureSession mSession = null;

        private boolean mFinished = false;

        PhotoCapture(@NonNull IPhotoTaken callback, @Nullable IErrorOccurred errorOccurred) {
            mCallback = callback;
            mErrorOccurred = errorOccurred;
        }

        void start(@NonNull android.hardware.camera2.CameraDevice camera) {
            try {
                final CameraCharacteristics characteristics =
                        mCameraManager.getCameraCharacteristics(mCameraId);
                final StreamConfigurationMap map = Objects.requireNonNull(
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));

                int format = CameraFormatHelper.getPreferablePreviewFormat(mContext);
                if (!map.isOutputSupportedFor(format)) {
                    // Most cameras give no RGBA_8888; every camera gives YUV_420_888. It is kept
                    // as the preferable format from now on.
                    format = ImageFormat.YUV_420_888;
                    CameraFormatHelper.savePreferablePreviewFormat(mContext, format);
                }
                final Size size = Collections.max(Arrays.asList(map.getOutputSizes(format)),
                        new PreviewSizeComparator());

                // The sensor orientation is the clockwise turn that makes the image upright; a
                // front camera image is mirrored.
                final boolean isFrontCamera = Objects.equals(
                        characteristics.get(CameraCharacteristics.LENS_FACING),
                        CameraCharacteristics.LENS_FACING_FRONT);
                final int sensorOrientation = Objects.requireNonNull(
                        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
                mOrientation = CameraUtils.makeFullImageDataOrientation(
                        Orientation.fromDegrees(sensorOrientation), isFrontCamera);

                mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), format, 1);
                mImageReader.setOnImageAvailableListener(this, mHandler);
                camera.createCaptureSession(
                        Collections.singletonList(mImageReader.getSurface()), this, mHandler);
            } catch (CameraAccessException | RuntimeException e) {
                fail(e);
            }
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            mSession = session;
            try {
                final CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(
                        android.hardware.camera2.CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(Objects.requireNonNull(mImageReader).getSurface());
                session.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                                @NonNull CaptureRequest request,
                                                @NonNull CaptureFailure failure) {
                        fail(new RuntimeException("Capture failed, reason: " + failure.getReason()));
                    }
                }, mHandler);
            } catch (CameraAccessException | RuntimeException e) {
                fail(e);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            mSession = session;
            fail(new RuntimeException("Capture session of camera " + mCameraId + " was not configured"));
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            // The camera was closed or failed before the photo came.
            fail(new RuntimeException("Capture session of camera " + mCameraId + " is closed"));
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            if (mFinished) {
                return;
            }
            final FullImageData fullImageData;
            try (Image image = reader.acquireNextImage()) {
                fullImageData = copyToFullImageData(image, mOrientation);
            } catch (RuntimeException e) {
                fail(e);
                return;
            }
            finish();
            mCallback.onPhotoTaken(() -> fullImageData);
        }

        void fail(@NonNull Throwable error) {
            if (mFinished) {
                return;
            }
            finish();
            if (mErrorOccurred != null) {
                mErrorOccurred.onErrorOccurred(error);
            }
        }

        private void finish() {
            // Set first: closing the session calls onClosed.
            mFinished = true;
            if (mSession != null) {
                mSession.close();
                mSession = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        }
    }
}
