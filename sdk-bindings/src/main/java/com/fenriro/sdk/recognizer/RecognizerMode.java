package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;

/** Mode a recognizer is created in (Recognizer.create). */
@Keep
public enum RecognizerMode {
}
