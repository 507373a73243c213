/*
 * Sets and reads the background of a camera composer: an image from a path or a file descriptor,
 * or a video from a file descriptor, plus blur, transparency, rotation, scale, content mode and
 * colors. CppProxy implements each method by passing its arguments unchanged to a matching native
 * method together with nativeRef, so all settings live on the native side. The Java object holds
 * only the handle and a destroyed flag. The background image and video getters are declared
 * nullable.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
@SuppressWarnings("ALL")
public interface CameraComposer
{


    void setBackgroundImage(@NonNull String filepath, boolean flip_x, boolean flip_y);


    /**
     * The int descriptor is passed through untouched; nothing on the Java side opens, checks or
     * closes it.
     */
    void setBackgroundImageByFd(int fd);


    /**
     * looped and flip_x reach native code unchanged; unlike setBackgroundImage there is no flip_y
     * parameter here.
     */
    void setBackgroundVideoByFd(int fd, boolean looped, boolean flip_x);


    /**
     * Declared nullable, so callers must check the result before using it; the same holds for
     * getBackgroundVideo.
     */
    @Nullable Image getBackgroundImage();


    @Nullable Video getBackgroundVideo();


    void enableBlur(boolean enabled);


    void setBlurRadius(int radius);


    void setBgTransparencyFactor(float factor);


    void setRotation(float angle);


    void setScale(float x, float y);


    /**
     * cm is a plain int handed to native code; no range check happens on the Java side.
     */
    void setContentMode(int cm);


    void setBackgroundColor(float r, float g, float b, float a);


    void setClearColor(float r, float g, float b, float a);


@Keep
final static class CppProxy implements CameraComposer
    {

        /**
         * Handle of the native object: final, checked non-zero in the constructor, and passed as
         * the first argument of every native call.
         */
        private final long nativeRef;
        /**
         * Set once by _djinni_private_destroy; every public method asserts that it is still false
         * before using nativeRef.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Public so that outside code can release the native object before garbage collection; a
         * second call is a no-op, because getAndSet reports that the flag was already true.
         */
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs the same release path if the collector finalizes the proxy, and the flag turns it
         * into a no-op when an explicit release already happened.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public void setBackgroundImage(String filepath, boolean flip_x, boolean flip_y)
        {
            // This check runs only when assertions are enabled for the class; with them disabled,
            // the call goes on to native code with nativeRef whatever the flag holds.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBackgroundImage(this.nativeRef, filepath, flip_x, flip_y);
        }
        private native void native_setBackgroundImage(long _nativeRef, String filepath, boolean flip_x, boolean flip_y);

        @Override
        public void setBackgroundImageByFd(int fd)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBackgroundImageByFd(this.nativeRef, fd);
        }
        private native void native_setBackgroundImageByFd(long _nativeRef, int fd);

        @Override
        public void setBackgroundVideoByFd(int fd, boolean looped, boolean flip_x)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBackgroundVideoByFd(this.nativeRef, fd, looped, flip_x);
        }
        private native void native_setBackgroundVideoByFd(long _nativeRef, int fd, boolean looped, boolean flip_x);

        @Override
        public Image getBackgroundImage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBackgroundImage(this.nativeRef);
        }
        private native Image native_getBackgroundImage(long _nativeRef);

        @Override
        public Video getBackgroundVideo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBackgroundVideo(this.nativeRef);
        }
        private native Video native_getBackgroundVideo(long _nativeRef);

        @Override
        public void enableBlur(boolean enabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_enableBlur(this.nativeRef, enabled);
        }
        private native void native_enableBlur(long _nativeRef, boolean enabled);

        @Override
        public void setBlurRadius(int radius)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBlurRadius(this.nativeRef, radius);
        }
        private native void native_setBlurRadius(long _nativeRef, int radius);

        @Override
        public void setBgTransparencyFactor(float factor)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBgTransparencyFactor(this.nativeRef, factor);
        }
        private native void native_setBgTransparencyFactor(long _nativeRef, float factor);

        @Override
        public void setRotation(float angle)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRotation(this.nativeRef, angle);
        }
        private native void native_setRotation(long _nativeRef, float angle);

        @Override
        public void setScale(float x, float y)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setScale(this.nativeRef, x, y);
        }
        private native void native_setScale(long _nativeRef, float x, float y);

        @Override
        public void setContentMode(int cm)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setContentMode(this.nativeRef, cm);
        }
        private native void native_setContentMode(long _nativeRef, int cm);

        @Override
        public void setBackgroundColor(float r, float g, float b, float a)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBackgroundColor(this.nativeRef, r, g, b, a);
        }
        private native void native_setBackgroundColor(long _nativeRef, float r, float g, float b, float a);

        @Override
        public void setClearColor(float r, float g, float b, float a)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setClearColor(this.nativeRef, r, g, b, a);
        }
        private native void native_setClearColor(long _nativeRef, float r, float g, float b, float a);
    }
}
