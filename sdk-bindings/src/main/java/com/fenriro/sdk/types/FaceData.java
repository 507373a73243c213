package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** One recognized face (FrxRecognitionResult.getFaces, setFaces). */
@Keep
public final class FaceData {
}
