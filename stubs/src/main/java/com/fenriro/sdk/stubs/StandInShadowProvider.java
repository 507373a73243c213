// Stand-in for the native effect engine under Robolectric: the engine's per-test reset of its static state.
package com.fenriro.sdk.stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the native engine's stand-in under Robolectric. Robolectric calls @Resetter methods only
 * through a ShadowProvider, so this one runs the stand-in's resetters after each test. The
 * shadows themselves are listed in robolectric.properties, so it names none.
 */
public final class StandInShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowUtilityManager.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
