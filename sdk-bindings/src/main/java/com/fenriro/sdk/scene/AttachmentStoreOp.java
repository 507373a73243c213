package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/** How an attachment's data is stored at the end of a render pass (AttachmentInfo). */
@Keep
public enum AttachmentStoreOp {
}
