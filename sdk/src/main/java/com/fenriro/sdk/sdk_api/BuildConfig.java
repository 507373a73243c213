package com.fenriro.sdk.sdk_api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fenriro.sdk.sdk_api";
    public static final String BUILD_TYPE = "release";
}
