/*
 * Exposes process-wide native SDK services as static interface methods. These cover setup and
 * teardown with resource paths and a client token, resource path edits, logging, diagnostics and
 * telemetry, CPU and hardware queries, version reporting and checks, and GL function loading. Each
 * static forwards its arguments to the same-named static native on the nested CppProxy and returns
 * that result unchanged, so no state is kept on the Java side. The proxy also carries the same
 * native-ref and once-only destroy mechanism as the other proxies.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.utils.HardwareClass;
import com.fenriro.sdk.utils.LogRecordCallback;
import com.fenriro.sdk.utils.SeverityLevel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface UtilityManager {

    /**
     * The path list and token string are passed as given; an empty list or string is not checked
     * here.
     */
    static void initialize(@NonNull ArrayList<String> resourcesPaths, @NonNull String clientTokenStringBase64) {
        CppProxy.initialize(resourcesPaths, clientTokenStringBase64);
    }

    static void release() {
        CppProxy.release();
    }

    /**
     * This and removeResourcePath each forward one path string.
     */
    static void addResourcePath(@NonNull String resourcePath) {
        CppProxy.addResourcePath(resourcePath);
    }

    static void removeResourcePath(@NonNull String resourcePath) {
        CppProxy.removeResourcePath(resourcePath);
    }

    static void diagnosticCrash() {
        CppProxy.diagnosticCrash();
    }

    @NonNull
    static String cpuEnv() {
        return CppProxy.cpuEnv();
    }

    @NonNull
    static HardwareClass getHardwareClass() {
        return CppProxy.getHardwareClass();
    }

    /**
     * The level is forwarded as is, separately from the level paired with the callback below.
     */
    static void setLogLevel(@NonNull SeverityLevel level) {
        CppProxy.setLogLevel(level);
    }

    static void enableDiagnostics(@NonNull String path) {
        CppProxy.enableDiagnostics(path);
    }

    static void enableTelemetry() {
        CppProxy.enableTelemetry();
    }

    /**
     * The callback may be null and is passed together with its own severity level in a single
     * native call.
     */
    static void setLogRecordCallback(@Nullable LogRecordCallback logRecordCallback, @NonNull SeverityLevel logLevel) {
        CppProxy.setLogRecordCallback(logRecordCallback, logLevel);
    }

    /**
     * The version comes in two forms: a string here and an int from getFenriroSdkVersion; the
     * resources version below follows the same pattern.
     */
    @NonNull
    static String getFenriroSdkVersionString() {
        return CppProxy.getFenriroSdkVersionString();
    }

    static int getFenriroSdkVersion() {
        return CppProxy.getFenriroSdkVersion();
    }

    @NonNull
    static String getFenriroSdkResourcesVersionString() {
        return CppProxy.getFenriroSdkResourcesVersionString();
    }

    static int getFenriroSdkResourcesVersion() {
        return CppProxy.getFenriroSdkResourcesVersion();
    }

    @NonNull
    static String getFenriroSdkResourcesVersionArchiveString() {
        return CppProxy.getFenriroSdkResourcesVersionArchiveString();
    }

    /**
     * This and the patch-ignoring variant each return the native boolean unchanged; the Java side
     * compares nothing.
     */
    static boolean checkFenriroSdkResourcesVersion() {
        return CppProxy.checkFenriroSdkResourcesVersion();
    }

    static boolean checkFenriroSdkResourcesVersionIgnorePatch() {
        return CppProxy.checkFenriroSdkResourcesVersionIgnorePatch();
    }

    static void loadGlFunctions() {
        CppProxy.loadGlFunctions();
    }

    /**
     * Implements an interface with no instance methods; since interface statics are not inherited,
     * CppProxy.initialize and the others name these natives, not the interface methods, so there
     * is no recursion.
     */
    @Keep
    final class CppProxy implements UtilityManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero ref throws RuntimeException, so no proxy holds a null handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * The getAndSet guard makes nativeDestroy run at most once, even when finalize follows an
         * explicit call.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static natives need no instance or nativeRef, so the destroyed flag plays no part in
         * them.
         */
        public static native void initialize(@NonNull ArrayList<String> resourcesPaths, @NonNull String clientTokenStringBase64);

        public static native void release();

        public static native void addResourcePath(@NonNull String resourcePath);

        public static native void removeResourcePath(@NonNull String resourcePath);

        public static native void diagnosticCrash();

        @NonNull
        public static native String cpuEnv();

        @NonNull
        public static native HardwareClass getHardwareClass();

        public static native void setLogLevel(@NonNull SeverityLevel level);

        public static native void enableDiagnostics(@NonNull String path);

        public static native void enableTelemetry();

        public static native void setLogRecordCallback(@Nullable LogRecordCallback logRecordCallback, @NonNull SeverityLevel logLevel);

        @NonNull
        public static native String getFenriroSdkVersionString();

        public static native int getFenriroSdkVersion();

        @NonNull
        public static native String getFenriroSdkResourcesVersionString();

        public static native int getFenriroSdkResourcesVersion();

        @NonNull
        public static native String getFenriroSdkResourcesVersionArchiveString();

        public static native boolean checkFenriroSdkResourcesVersion();

        public static native boolean checkFenriroSdkResourcesVersionIgnorePatch();

        public static native void loadGlFunctions();
    }
}
