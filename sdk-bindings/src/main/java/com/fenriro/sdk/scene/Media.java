package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides access to audio, video and image files
 */
@Keep
public interface Media {
    /**
     * Start position in seconds
     * @param position Position in seconds
     */
    void setStartPosition(float position);

    /**
     * End position in seconds
     * @param position Position in seconds
     */
    void setEndPosition(float position);

    /**
     * Start playback in a loop
     * @param looped If true - playback in loop
     */
    void setLooped(boolean looped);

    /**
     * Check if playback runs in a loop
     * @return If true - playback runs in loop
     */
    boolean isLooped();

    /**
     * Get start position in seconds
     * @return Start position in seconds
     */
    float getStartPosition();

    /**
     * Get end position in seconds
     * @return End position in seconds
     */
    float getEndPosition();

    /**
     * Whether or not a track is playing
     * @return Return true if the media track is playing and false otherwise.
     */
    boolean isPlaying();

    /**
     * Start playing the media
     */
    void play();

    /**
     * Pause playback
     */
    void pause();

    /**
     * Stop playback
     */
    void stop();

    /**
     * Resume playback
     */
    void resume();
    /**
     * Java handle for one native Media object. Each method forwards to a private native method and
     * passes the stored handle as its first argument, so the native side finds the object from
     * that value alone.
     */
    @Keep
    final class CppProxy implements Media
    {
        /**
         * Set once in the constructor and never zero. It is not cleared on destroy, so only the
         * destroyed flag tells whether the native object is still live.
         */
        private final long nativeRef;
        /**
         * Starts false and only ever flips to true, through getAndSet in _djinni_private_destroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private and not called from Java in this class. A zero handle throws here, so every
         * method below can rely on a non-zero value.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Releases the native object at most once. getAndSet returns the old flag, so only the
         * first caller reaches nativeDestroy, even if an explicit call and finalize race. Later
         * calls do nothing.
         */
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when the proxy is collected without an explicit destroy. If
         * it was already destroyed, the flag makes this a no-op before super.finalize runs.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setStartPosition(float position)
        {
            // No method may run after destroy. This check only applies when the JVM runs with
            // assertions enabled; otherwise the call goes on to the native side.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setStartPosition(this.nativeRef, position);
        }
        private native void native_setStartPosition(long _nativeRef, float position);

        @Override
        public void setEndPosition(float position)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setEndPosition(this.nativeRef, position);
        }
        private native void native_setEndPosition(long _nativeRef, float position);

        @Override
        public void setLooped(boolean looped)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setLooped(this.nativeRef, looped);
        }
        private native void native_setLooped(long _nativeRef, boolean looped);

        @Override
        public boolean isLooped()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isLooped(this.nativeRef);
        }
        private native boolean native_isLooped(long _nativeRef);

        @Override
        public float getStartPosition()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getStartPosition(this.nativeRef);
        }
        private native float native_getStartPosition(long _nativeRef);

        @Override
        public float getEndPosition()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEndPosition(this.nativeRef);
        }
        private native float native_getEndPosition(long _nativeRef);

        @Override
        public boolean isPlaying()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isPlaying(this.nativeRef);
        }
        private native boolean native_isPlaying(long _nativeRef);

        @Override
        public void play()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_play(this.nativeRef);
        }
        private native void native_play(long _nativeRef);

        @Override
        public void pause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void resume()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_resume(this.nativeRef);
        }
        private native void native_resume(long _nativeRef);
    }
}
