/*
 * Starts the SDK in onCreate, connects a photo input and a frame-logging output to a player,
 * renders one solid-colour photo through an effect copied out of the app's resources, then runs a
 * script in the effect and closes the player and the output. The steps run in one fixed order:
 * connect and set the render mode, load the effect, play, take the photo, render, evaluate the
 * script, close. The effect has to be on disk before load, because load takes a folder path.
 * logPluginVersion only logs, and any reflection failure in it is caught.
 */
package com.fenriro.sdk.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.input.PhotoInput;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.output.FrameOutput;
import com.fenriro.sdk.player.Player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the SDK, applies the bundled effect to one photo and logs what comes out.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "FenriroExample";
    private static final String CLIENT_TOKEN = "example-client-token";
    /**
     * Looked up by reflection in logPluginVersion; when this class is not on the classpath, only
     * an error is logged.
     */
    private static final String PLUGIN_CLASS = "co.torvavel.client.videoprocessor.Internal_DailyVideoProcessorPlugin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logPluginVersion();

        FenriroSdkManager.initialize(this, CLIENT_TOKEN);

        final Player player = new Player();
        final PhotoInput input = new PhotoInput();
        // The lambda gets each produced frame and passes it to logFrame; its first argument, the
        // output, is ignored.
        final FrameOutput output = new FrameOutput((out, frame) -> logFrame(frame));
        player.use(input, output);
        player.setRenderMode(Player.RenderMode.MANUAL);

        // copyEffect returns the folder, so load receives a path such as <filesDir>/effects/hello.
        player.load(copyEffect("hello").getAbsolutePath());
        player.play();

        // A 640x480 ARGB_8888 bitmap filled with one colour acts as the photo, so no image file is
        // needed.
        final Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 80));
        input.take(photo);
        Log.i(TAG, "rendered: " + player.render());

        player.evalJs("greet('example')", result -> Log.i(TAG, "evalJs: " + result));

        player.close();
        output.close();
    }

    private void logFrame(FramePixelBuffer frame) {
        Log.i(TAG, "frame: " + frame.getWidth() + "x" + frame.getHeight()
                + ", format " + frame.getFormat()
                + ", row stride " + frame.getBytesPerRow()
                + ", pixel stride " + frame.getBytesPerPixel());
    }

    /** The part of the video-call host that loads the plugin class by its name. */
    private void logPluginVersion() {
        try {
            // invoke(null) works because the method is looked up as static; a missing class or
            // method, an access failure or a throw inside the method all arrive as a
            // ReflectiveOperationException.
            final Object versionCode = Class.forName(PLUGIN_CLASS).getMethod("internal_versionCode").invoke(null);
            Log.i(TAG, "video processor plugin version code: " + versionCode);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "video processor plugin not available", e);
        }
    }

    /** Effects ship with the app and are copied into its files folder, where the engine reads them. */
    private File copyEffect(String name) {
        final File folder = new File(getFilesDir(), "effects/" + name);
        // The result of mkdirs is ignored; when the folder already exists it returns false and the
        // copy still goes ahead.
        folder.mkdirs();
        try (InputStream in = getClassLoader().getResourceAsStream("effects/" + name + "/config.js")) {
            // REPLACE_EXISTING overwrites a copy left by an earlier start, so each launch reads
            // the bundled file.
            Files.copy(in, new File(folder, "config.js").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Wrapping the IOException as an unchecked exception lets it leave onCreate.
            throw new RuntimeException(e);
        }
        return folder;
    }
}
