// Stand-in for the native effect engine under Robolectric: the engine's EffectPlayerConfiguration.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native engine's EffectPlayerConfiguration under Robolectric: keeps the player
 * size it was created with.
 */
@Implements(EffectPlayerConfiguration.CppProxy.class)
public class ShadowEffectPlayerConfiguration {

    private int mWidth;
    private int mHeight;

    @Implementation
    protected static EffectPlayerConfiguration create(int width, int height) {
        final EffectPlayerConfiguration config = ReflectionHelpers.callConstructor(
                EffectPlayerConfiguration.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
        final ShadowEffectPlayerConfiguration shadow = Shadow.extract(config);
        shadow.mWidth = width;
        shadow.mHeight = height;
        return config;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
