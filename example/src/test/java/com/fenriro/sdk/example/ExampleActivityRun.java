package com.fenriro.sdk.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example under Robolectric, the Android host here, and prints its log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityRun {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ExampleActivity.class).setup();
    }
}
