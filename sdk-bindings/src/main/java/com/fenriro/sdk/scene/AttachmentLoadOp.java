package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** How an attachment's data is loaded at the start of a render pass (AttachmentInfo). */
@Keep
public enum AttachmentLoadOp {
}
