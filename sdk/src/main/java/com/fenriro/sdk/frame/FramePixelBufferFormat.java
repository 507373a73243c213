/*
 * Enum of frame layouts whose constructor derives color details from the constant's own name. I420
 * formats get a BT601 or BT709 standard and a VIDEO or FULL range, while the RGBA format gets
 * PixelFormat.RGBA and four components.
 */
package com.fenriro.sdk.frame;

import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.PixelFormat;

/**
 * Pixel layout and color format of a frame
 */
public enum FramePixelBufferFormat {
    BPC8_RGBA(false),
    I420_BT601_FULL(true),
    I420_BT601_VIDEO(true),
    I420_BT709_FULL(true),
    I420_BT709_VIDEO(true);


    private final boolean mIsI420;
    private final PixelFormat mPixelFmt;
    private final ColorStd mStd;
    private final ColorRange mRng;
    private final int mPixelComponents;

    FramePixelBufferFormat(boolean isI420) {
        mIsI420 = isI420;
        if (isI420) {
            mPixelFmt = null;
            // toString returns the constant name, which is set before this constructor body runs.
            // A name without BT601 falls back to BT709, and a name without VIDEO falls back to
            // FULL range.
            mStd = toString().contains("BT601")
                    ? ColorStd.BT601
                    : ColorStd.BT709;
            mRng = toString().contains("VIDEO")
                    ? ColorRange.VIDEO
                    : ColorRange.FULL;
            // I420 formats report 0 components and a null pixel format, leaving the planar layout
            // to FramePixelBuffer.
            mPixelComponents = 0;
        } else {
            mPixelFmt = toString().contains("RGBA")
                    ? PixelFormat.RGBA
                    : null;
            mStd = null;
            mRng = null;
            mPixelComponents = toString().contains("RGBA") ? 4 : 0;
        }
    }

    public boolean isBpc8() {
        return !mIsI420;
    }

    public boolean isI420() {
        return mIsI420;
    }

    @Nullable
    public PixelFormat getPixelFormat() {
        return mPixelFmt;
    }

    @Nullable
    public ColorStd getColorStandard() {
        return mStd;
    }

    @Nullable
    public ColorRange getColorRange() {
        return mRng;
    }

    public int getPixelComponents() {
        return mPixelComponents;
    }

}
