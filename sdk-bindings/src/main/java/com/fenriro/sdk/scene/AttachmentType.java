package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** Type of a render target attachment (Attachment.setType). */
@Keep
public enum AttachmentType {
}
