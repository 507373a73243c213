// Stand-in for the native effect engine under Robolectric: the engine's ProcessorConfiguration.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.ProcessorConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native engine's ProcessorConfiguration under Robolectric: gives a configuration
 * object; its setters are answered as no-ops.
 */
@Implements(ProcessorConfiguration.CppProxy.class)
public class ShadowProcessorConfiguration {

    @Implementation
    protected static ProcessorConfiguration create() {
        return ReflectionHelpers.callConstructor(
                ProcessorConfiguration.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
    }
}
