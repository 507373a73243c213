/*
 * Checks that FenriroSdkManager.initialize gives the engine exactly one resource path, the app's
 * absolute files folder, together with the given token. ShadowUtilityManager records both so the
 * test can read them back.
 */
package com.fenriro.sdk.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenriro.sdk.stubs.ShadowUtilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FenriroSdkManagerTest {

    /** The engine gets the app's files folder as its resource path, and the token. */
    @Test
    public void initialize_handsFilesFolderAndTokenToTheEngine() {
        final Context context = RuntimeEnvironment.getApplication();

        FenriroSdkManager.initialize(context, "client-token");

        assertEquals(Collections.singletonList(context.getFilesDir().getAbsolutePath()),
                ShadowUtilityManager.getResourcesPaths());
        assertEquals("client-token", ShadowUtilityManager.getClientToken());
    }
}
