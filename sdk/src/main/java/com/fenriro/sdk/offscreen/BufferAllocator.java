package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Gives the buffers that processed frames are read into. Each buffer is handed to the listener
 * inside an ImageProcessResult.
 */
@Keep
@Deprecated
public interface BufferAllocator {

    /**
     * @param size buffer size in bytes.
     * @return a direct buffer of the given capacity.
     */
    @NonNull
    ByteBuffer allocateBuffer(int size);
}
