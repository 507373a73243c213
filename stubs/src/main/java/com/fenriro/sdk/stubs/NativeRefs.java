// Stand-in for the native effect engine under Robolectric: the handles that the engine's native objects would have.
package com.fenriro.sdk.stubs;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native engine under Robolectric: hands out the handles that the stand-in's
 * engine objects are created with. Handles start at 1, because a proxy refuses a zero handle.
 */
final class NativeRefs {

    private static final AtomicLong sLastNativeRef = new AtomicLong();

    private NativeRefs() {
    }

    static long next() {
        return sLastNativeRef.incrementAndGet();
    }
}
