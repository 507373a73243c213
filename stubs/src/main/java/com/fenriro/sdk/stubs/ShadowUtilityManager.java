// Stand-in for the native effect engine under Robolectric: the engine's UtilityManager.initialize.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.recognizer.UtilityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native engine's UtilityManager under Robolectric: initialize keeps the
 * resource paths and the client token it is given. The other calls have no stand-in.
 */
@Implements(UtilityManager.CppProxy.class)
public class ShadowUtilityManager {

    private static volatile List<String> sResourcesPaths;
    private static volatile String sClientToken;

    @Implementation
    protected static void initialize(ArrayList<String> resourcesPaths, String clientTokenStringBase64) {
        sResourcesPaths = new ArrayList<>(resourcesPaths);
        sClientToken = clientTokenStringBase64;
    }

    /**
     * Returns the resource paths of the last initialize, or null before it.
     */
    public static List<String> getResourcesPaths() {
        return sResourcesPaths;
    }

    /**
     * Returns the client token of the last initialize, or null before it.
     */
    public static String getClientToken() {
        return sClientToken;
    }

    @Resetter
    public static void reset() {
        sResourcesPaths = null;
        sClientToken = null;
    }
}
