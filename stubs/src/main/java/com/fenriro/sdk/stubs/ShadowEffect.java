// Stand-in for the native effect engine under Robolectric: the engine's Effect.
package com.fenriro.sdk.stubs;

import android.util.Log;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.JsCallback;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

/**
 * Stands in for the native engine's Effect under Robolectric: runs scripts with Rhino, in
 * interpreted mode, in a scope of the effect's own. On the first script the scope gets the
 * standard objects and then, where the url is a folder with a config.js, that file. A script
 * that fails is logged and gives no result.
 */
@Implements(Effect.CppProxy.class)
public class ShadowEffect {

    private static final String TAG = "ShadowEffect";
    private static final String CONFIG_FILE_NAME = "config.js";

    private String mUrl;
    private Scriptable mScope;

    static Effect newEffect(String url) {
        final Effect effect = ReflectionHelpers.callConstructor(
                Effect.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
        final ShadowEffect shadow = Shadow.extract(effect);
        shadow.mUrl = url;
        return effect;
    }

    @Implementation
    protected String native_url(long nativeRef) {
        return mUrl;
    }

    /**
     * Gives the script's result, as Rhino's Context.toString makes it, to the callback if there is
     * one.
     */
    @Implementation
    protected synchronized void native_evalJs(long nativeRef, String script, JsCallback callback) {
        final String result;
        try (Context cx = enterContext()) {
            result = Context.toString(cx.evaluateString(scope(cx), script, "evalJs", 1, null));
        } catch (RhinoException | IOException e) {
            Log.e(TAG, "evalJs failed in " + mUrl, e);
            return;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Calls the scope's function of that name with the params string as its one argument.
     */
    @Implementation
    protected synchronized void native_callJsMethod(long nativeRef, String method, String param) {
        try (Context cx = enterContext()) {
            final Scriptable scope = scope(cx);
            final Object function = ScriptableObject.getProperty(scope, method);
            if (function instanceof Function) {
                ((Function) function).call(cx, scope, scope, new Object[]{param});
            } else {
                Log.e(TAG, "No JS method " + method + " in " + mUrl);
            }
        } catch (RhinoException | IOException e) {
            Log.e(TAG, "callJsMethod " + method + " failed in " + mUrl, e);
        }
    }

    private static Context enterContext() {
        final Context cx = Context.enter();
        cx.setInterpretedMode(true);
        return cx;
    }

    private Scriptable scope(Context cx) throws IOException {
        if (mScope == null) {
            mScope = cx.initStandardObjects();
            final File config = new File(mUrl, CONFIG_FILE_NAME);
            if (config.isFile()) {
                try (Reader reader = Files.newBufferedReader(config.toPath())) {
                    cx.evaluateReader(mScope, reader, config.getPath(), 1, null);
                }
            }
        }
        return mScope;
    }
}
