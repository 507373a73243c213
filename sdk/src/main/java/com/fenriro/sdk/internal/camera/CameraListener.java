/*
 * Callback interface through which a camera controller reports open state, open failures,
 * recording changes and captured high-resolution photos.
 */
package com.fenriro.sdk.internal.camera;

import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FullImageData;

/**
 * High-level camera controller listener interface.
 */
public interface CameraListener {
    void onCameraStatus(boolean isCameraOpened);

    void onCameraOpenError(Throwable throwable);

    void onRecordingChanged(boolean isRecording);

    void onHighResPhoto(@NonNull FullImageData photo);
}
