// Stand-in for the native effect engine under Robolectric: the engine's ProcessorConfiguration.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.ProcessorConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native engine's ProcessorConfiguration under Robolectric: keeps the flags its
 * setters receive. Every flag starts false.
 */
@Implements(ProcessorConfiguration.CppProxy.class)
public class ShadowProcessorConfiguration {

    private boolean mUseFutureFilter;
    private boolean mUseFutureInterpolate;
    private boolean mUseOfflineMode;

    @Implementation
    protected static ProcessorConfiguration create() {
        return ReflectionHelpers.callConstructor(
                ProcessorConfiguration.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
    }

    @Implementation
    protected void native_setUseFutureFilter(long nativeRef, boolean enabled) {
        mUseFutureFilter = enabled;
    }

    @Implementation
    protected void native_setUseFutureInterpolate(long nativeRef, boolean enabled) {
        mUseFutureInterpolate = enabled;
    }

    @Implementation
    protected void native_setUseOfflineMode(long nativeRef, boolean enabled) {
        mUseOfflineMode = enabled;
    }

    public boolean getUseFutureFilter() {
        return mUseFutureFilter;
    }

    public boolean getUseFutureInterpolate() {
        return mUseFutureInterpolate;
    }

    public boolean getUseOfflineMode() {
        return mUseOfflineMode;
    }
}
