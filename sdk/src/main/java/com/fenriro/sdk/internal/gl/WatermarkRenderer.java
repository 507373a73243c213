/*
 * Draws a watermark texture over the current framebuffer, refitting it to the target size on every
 * frame. init only stores the WatermarkInfo and raises a flag. The GL texture object is built
 * lazily on the next draw, which must run on the GL thread, and any earlier one is closed first.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES30;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.fenriro.sdk.entity.WatermarkInfo;
import com.fenriro.sdk.internal.utils.Logger;

public class WatermarkRenderer implements AutoCloseable{

    private static final String TAG = "WatermarkRenderer";
    private final float[] mScreenMatrix = new float[16];
    @Nullable
    private GLScalableRectTexture mWatermark;
    @Nullable
    private WatermarkInfo mWatermarkInfo;
    private boolean mNeedInit = false;


    private void initIfNeeded() {
        if (mNeedInit && mWatermarkInfo != null) {
            close();
            mWatermark = new GLScalableRectTexture(mWatermarkInfo);
            mNeedInit = false;
        }
    }


    private void update(int width, int height) {
        // Pixel-unit orthographic projection with origin at bottom-left.
        Matrix.orthoM(mScreenMatrix, 0, 0, width, 0, height, -100, 100);
        mWatermark.setScreenSize(width, height);
        mWatermark.setScale(mWatermark.getWidth(), mWatermark.getHeight());
        mWatermark.setOffset(0, 0);
        mWatermark.updatePosition(width, height);
    }

    public void init(WatermarkInfo info) {
        mWatermarkInfo = info;
        mNeedInit = true;
    }

    public void draw(int width, int height) {
        if (mWatermarkInfo == null) {
            return;
        }
        initIfNeeded();
        update(width, height);
        GLES30.glViewport(0, 0, width, height);
        GLES30.glBindVertexArray(0);

        GlUtils.setupBlend();
        // Blending is enabled only around the watermark draw and disabled right after.
        GLES30.glEnable(GLES30.GL_BLEND);
        mWatermark.draw(mScreenMatrix);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    @Override
    public void close(){
        try {
            if (mWatermark != null) {
                mWatermark.close();
            }
        } catch (Exception e){
            Logger.e(TAG, e);
        } finally {
            mWatermark = null;
        }
    }
}
