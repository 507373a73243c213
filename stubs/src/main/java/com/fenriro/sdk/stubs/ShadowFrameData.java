// Stand-in for the native effect engine under Robolectric: the engine's FrameData.
package com.fenriro.sdk.stubs;

import android.util.Size;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.FullImageFormat;
import com.fenriro.sdk.types.Rotation;
import com.fenriro.sdk.utils.ImageReleaser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native engine's FrameData under Robolectric: holds the full image and frame
 * number added to it, and reports the full image's format.
 */
@Implements(FrameData.CppProxy.class)
public class ShadowFrameData {

    private FullImageData mFullImg;
    private long mFrameNumber;

    @Implementation
    protected static FrameData create() {
        return ReflectionHelpers.callConstructor(
                FrameData.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
    }

    @Implementation
    protected void native_addFullImg(long nativeRef, FullImageData fullImageData) {
        mFullImg = fullImageData;
    }

    @Implementation
    protected void native_addFrameNumber(long nativeRef, long frameNumber) {
        mFrameNumber = frameNumber;
    }

    /**
     * Width and height of the added image as stored, and its camera orientation as the rotation.
     */
    @Implementation
    protected FullImageFormat native_getFullImgFormat(long nativeRef) {
        final Size size = mFullImg.getSize();
        return new FullImageFormat(size.getWidth(), size.getHeight(),
                toRotation(mFullImg.getOrientation().getCameraOrientation()));
    }

    public long getFrameNumber() {
        return mFrameNumber;
    }

    /**
     * Tells the added image's ImageReleaser, if it has one, that its buffers are no longer needed.
     */
    void releaseImages() {
        if (mFullImg != null) {
            final ImageReleaser releaser = ReflectionHelpers.getField(mFullImg, "imageReleaser");
            if (releaser != null) {
                releaser.release();
            }
        }
    }

    private static Rotation toRotation(CameraOrientation orientation) {
        switch (orientation) {
            case DEG_90:
                return Rotation.DEG_90;
            case DEG_180:
                return Rotation.DEG_180;
            case DEG_270:
                return Rotation.DEG_270;
            default:
                return Rotation.DEG_0;
        }
    }
}
