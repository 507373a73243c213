/*
 * Immutable value that holds a ProjectionType, zNear, zFar, fov and a frame width and height, and
 * is passed between Java and native code by the camera bindings. The fields are package-visible
 * finals set once in the constructor, and the getters return them exactly as stored.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
@SuppressWarnings("ALL")
public final class CameraParameters
{

    /*package*/ final ProjectionType projection;
    /*package*/ final float zNear;
    /*package*/ final float zFar;
    /*package*/ final float fov;
    /*package*/ final int frameWidth;
    /*package*/ final int frameHeight;

    /**
     * No validation: zero, negative or reversed zNear and zFar values, and even a null projection,
     * are stored as given.
     */
    public CameraParameters(@NonNull ProjectionType projection, float zNear, float zFar, float fov, int frameWidth, int frameHeight) {
        this.projection = projection;
        this.zNear = zNear;
        this.zFar = zFar;
        this.fov = fov;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public @NonNull ProjectionType getProjection() {
        return this.projection;
    }

    public float getZNear() {
        return this.zNear;
    }

    public float getZFar() {
        return this.zFar;
    }

    public float getFov() {
        return this.fov;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    @Override
    public String toString() {
        // Example: a 1280 by 720 frame ends as frameWidth=1280,frameHeight=720; fields are
        // separated by commas with no spaces.
        return "CameraParameters{" +
                "projection=" + this.projection +
                "," + "zNear=" + this.zNear +
                "," + "zFar=" + this.zFar +
                "," + "fov=" + this.fov +
                "," + "frameWidth=" + this.frameWidth +
                "," + "frameHeight=" + this.frameHeight +
        "}";
    }

}
