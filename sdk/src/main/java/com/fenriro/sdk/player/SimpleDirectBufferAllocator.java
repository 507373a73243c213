package com.fenriro.sdk.player;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * DirectBuffer allocator that can reuse buffers of the requested capacity.
 * <p/>
 * Retained buffers are kept in a bounded queue; a pooled buffer is reused only
 * if its capacity matches the requested one, otherwise a new direct buffer is allocated.
 *
 * @see IDirectBufferAllocator
 * @see ByteBuffer
 */
public class SimpleDirectBufferAllocator implements IDirectBufferAllocator {


    private final Queue<ByteBuffer> mQueue = new LinkedList<>();
    private final int mCapacity;

    /**
     * Simple constructor.
     * Initialization with internal queue capacity of 3.
     */
    public SimpleDirectBufferAllocator() {
        this(3);
    }

    /**
     * Initialization with given internal queue capacity.
     *
     * @param capacity allocated queue capacity.
     */
    public SimpleDirectBufferAllocator(int capacity) {
        // The assert is checked only when assertions are enabled. With capacity 0 or less,
        // retainBuffer never keeps a buffer.
        assert (capacity >= 1);
        mCapacity = capacity;
    }

    @Override
    @NonNull
    public synchronized ByteBuffer allocateBuffer(int capacity) {
        // Only the head of the queue is inspected. A head of another capacity is discarded, not
        // requeued. For example, a request for 2048 drops one pooled 1024 buffer and allocates a
        // new one.
        ByteBuffer nextBuffer = mQueue.poll();
        if (null != nextBuffer) {
            if (nextBuffer.capacity() == capacity) {
                // rewind() resets the position to 0 but keeps the limit and old contents of the
                // reused buffer.
                nextBuffer.rewind();
                return nextBuffer;
            }
        }
        return ByteBuffer.allocateDirect(capacity);
    }

    public synchronized void retainBuffer(@NonNull final ByteBuffer buffer) {
        // When the queue is full, the buffer is not kept.
        if (mQueue.size() < mCapacity) {
            mQueue.add(buffer);
        }
    }

    public synchronized void clear() {
        mQueue.clear();
    }

}
