package com.fenriro.sdk.player;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Gives the direct buffers that frame pixels are read into.
 */
public interface IDirectBufferAllocator {

    /**
     * @param capacity buffer size in bytes.
     * @return a direct buffer of the given capacity.
     */
    @NonNull
    ByteBuffer allocateBuffer(int capacity);
}
