package com.fenriro.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class SimpleDirectBufferAllocatorTest {

    /**
     * A retained buffer of the asked capacity comes back rewound; one of another capacity is
     * dropped; buffers beyond the queue's capacity, and after clear, are not kept.
     */
    @Test
    public void retainedBuffersAreReusedByCapacity() {
        final SimpleDirectBufferAllocator allocator = new SimpleDirectBufferAllocator(1);
        final ByteBuffer first = allocator.allocateBuffer(16);
        assertEquals(16, first.capacity());

        first.position(8);
        allocator.retainBuffer(first);
        allocator.retainBuffer(ByteBuffer.allocateDirect(16));
        final ByteBuffer reused = allocator.allocateBuffer(16);
        assertSame(first, reused);
        assertEquals(0, reused.position());
        // The queue kept only one buffer, so the next is new.
        assertNotSame(first, allocator.allocateBuffer(16));

        allocator.retainBuffer(first);
        assertEquals(32, allocator.allocateBuffer(32).capacity());
        // The 16-byte buffer was dropped by the 32-byte request.
        assertNotSame(first, allocator.allocateBuffer(16));

        allocator.retainBuffer(first);
        allocator.clear();
        assertNotSame(first, allocator.allocateBuffer(16));
    }
}
