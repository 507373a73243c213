package com.fenriro.sdk;

import androidx.annotation.Nullable;

/**
 * Releases the native side of engine objects.
 */
public final class Recycler {

    private Recycler() {
    }

    /**
     * Destroys the native object behind an engine object through its proxy's public
     * {@code _djinni_private_destroy()}. A null object is passed over.
     *
     * @param object engine object, or null.
     * @return always null, so the caller can clear its reference in the same statement.
     */
    @Nullable
    public static Object recycle(@Nullable Object object) {
        if (object != null) {
            try {
                object.getClass().getMethod("_djinni_private_destroy").invoke(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot recycle " + object.getClass().getName(), e);
            }
        }
        return null;
    }
}
