package com.fenriro.sdk.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenriro.sdk.recognizer.UtilityManager;

import java.util.ArrayList;

/**
 * Starts the SDK. {@link #initialize(Context, String)} must be called before any player is
 * created.
 */
public final class FenriroSdkManager {

    /**
     * Name of the engine's native library, as given to {@link System#loadLibrary(String)}.
     */
    private static final String ENGINE_LIBRARY_NAME = "fenriro_sdk";

    private FenriroSdkManager() {
    }

    /**
     * Loads the engine library and initializes the engine with the app's files folder as its
     * resource path and the client token.
     *
     * @param context any context of the app.
     * @param token   client token.
     */
    public static void initialize(@NonNull Context context, @NonNull String token) {
        System.loadLibrary(ENGINE_LIBRARY_NAME);

        final ArrayList<String> resourcesPaths = new ArrayList<>();
        resourcesPaths.add(context.getFilesDir().getAbsolutePath());
        UtilityManager.initialize(resourcesPaths, token);
    }
}
