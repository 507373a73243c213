package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Pixel format of an attachment (Attachment.setFormat, AttachmentInfo). */
@Keep
public enum PixelFormatType {
}
