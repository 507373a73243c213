package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Represent audio track to play, it can be music or sounds. */
@Keep
public interface AudioTrack
{
    /**
     * The [0;1] volume of the audio track. Note: be aware, if set volume == 0, underlying media can
     * stop playing depending on the platform.
     */
    void setVolume(float volume);

    /** @return current track volume; */
    float getVolume();

    /** Load audio file to current audio track. */
    void load(@NonNull String path);

    /** @return The path of current audio track. */
    @NonNull
    String getCurrentTrack();

    /** @return Cast to an media object or nullptr if not applicable */
    @Nullable
    Media asMedia();

    @Keep
    final class CppProxy implements AudioTrack
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so a constructed proxy always carries a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic flag keeps nativeDestroy to one call, even with an explicit destroy and
            // finalize both running.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void native_setVolume(long _nativeRef, float volume);

        @Override
        public void setVolume(float volume)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java does no clamping. The documented range is 0 to 1, and on some platforms 0 can
            // stop the underlying media playing instead of just muting it.
            native_setVolume(this.nativeRef, volume);
        }

        private native float native_getVolume(long _nativeRef);

        @Override
        public float getVolume()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVolume(this.nativeRef);
        }

        private native void native_load(long _nativeRef, String path);

        @Override
        public void load(String path)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The path is passed as given, and any failure to load is handled on the native side.
            native_load(this.nativeRef, path);
        }

        private native String native_getCurrentTrack(long _nativeRef);

        @Override
        public String getCurrentTrack()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCurrentTrack(this.nativeRef);
        }

        private native Media native_asMedia(long _nativeRef);

        @Override
        public Media asMedia()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // This returns null when the track cannot be viewed as media.
            return native_asMedia(this.nativeRef);
        }
    }
}
