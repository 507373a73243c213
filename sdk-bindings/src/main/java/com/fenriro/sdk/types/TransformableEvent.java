package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/** Transform of a recognition result (FrxRecognitionResult.getTransform, setTransform). */
@Keep
public final class TransformableEvent {
}
