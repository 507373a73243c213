/*
 * Keeps at most one RenderBuffer and returns it while the requested size matches. A different size
 * clears the old buffer and prepares a new one. clear frees it, and the next request then prepares
 * a fresh buffer.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.gl.RenderBuffer;

@Deprecated
public class SingleRenderBufferAllocator {
    private RenderBuffer mRenderBuffer;

    @NonNull
    RenderBuffer getRenderBuffer(
            int width,
            int height
    ) {
        RenderBuffer buffer = mRenderBuffer;
        if (buffer == null) {
            buffer = mRenderBuffer = RenderBuffer.prepareFrameBuffer(width, height);
        } else if (buffer.getWidth() != width || buffer.getHeight() != height){
            buffer.clear();
            buffer = mRenderBuffer = RenderBuffer.prepareFrameBuffer(width, height);
        }

        return buffer;
    }

    void clear() {
        if (mRenderBuffer != null) {
            mRenderBuffer.clear();
            mRenderBuffer = null;
        }
    }
}
