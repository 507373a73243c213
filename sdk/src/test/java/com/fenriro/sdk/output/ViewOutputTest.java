package com.fenriro.sdk.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.fenriro.sdk.input.PhotoInput;
import com.fenriro.sdk.player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 640x480 photo is presented on views whose surfaces the test makes by hand. Robolectric's GL
 * draws nothing, so what a view output presents is seen in the viewport it sets for the frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewOutputTest.ShadowViewportGLES20.class)
public class ViewOutputTest {

    /** Robolectric's GLES20 stand-in that also keeps each viewport as "x,y wxh". */
    @Implements(GLES20.class)
    public static class ShadowViewportGLES20 extends ShadowGLES20 {
        static final List<String> sViewports = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            sViewports.add(x + "," + y + " " + width + "x" + height);
        }
    }

    /** A SurfaceHolder of a 1080x1920 view, as a SurfaceView gives once its surface exists. */
    private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Surface mSurface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 1080, 1920);
        }
    }

    private Player mPlayer;
    private final PhotoInput mInput = new PhotoInput();

    @Before
    public void setUp() {
        mPlayer = new Player();
        mPlayer.setRenderMode(Player.RenderMode.MANUAL);
        mPlayer.play();
    }

    @After
    public void tearDown() {
        mPlayer.close();
    }

    /** Renders one photo and gives the viewports the outputs set for it. */
    private List<String> present() {
        ShadowViewportGLES20.sViewports.clear();
        mInput.take(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        assertTrue(mPlayer.render());
        // The first viewport is the render target's own, for the effect's frame.
        assertEquals("0,0 640x480", ShadowViewportGLES20.sViewports.get(0));
        return ShadowViewportGLES20.sViewports.subList(1, ShadowViewportGLES20.sViewports.size());
    }

    @Test
    public void surfaceAndTextureOutputsPresentTheFrameLaidOutByContentMode() {
        final Holder holder = new Holder();
        final SurfaceOutput surfaceOutput = new SurfaceOutput(holder);
        surfaceOutput.setContentMode(ContentMode.ASPECT_FIT);
        final TextureView textureView = new TextureView(RuntimeEnvironment.getApplication());
        textureView.setSurfaceTexture(new SurfaceTexture(0));
        textureView.layout(0, 0, 1200, 1200);
        // TextureOutput keeps the default ASPECT_FILL.
        final TextureOutput textureOutput = new TextureOutput(textureView);
        mPlayer.use(mInput, new IOutput[]{surfaceOutput, textureOutput});

        // Fit: scale 1.6875 gives 1080x810, 555 rows empty below and above. Fill: scale 2.5 gives
        // 1600x1200, 200 columns cut off on each side.
        assertEquals(List.of("0,555 1080x810", "-200,0 1600x1200"), present());

        surfaceOutput.close();
        textureOutput.close();
        holder.mSurface.release();
    }

    @Test
    public void viewWithoutSurfaceIsNotPresentedAndItsWindowSurfaceIsReleased() {
        final Holder holder = new Holder();
        final SurfaceOutput surfaceOutput = new SurfaceOutput(holder);
        final TextureOutput textureOutput = new TextureOutput(new TextureView(RuntimeEnvironment.getApplication()));
        mPlayer.use(mInput, new IOutput[]{surfaceOutput, textureOutput});

        // The TextureView has no SurfaceTexture yet; the holder is watched while it is drawn on.
        assertEquals(List.of("-740,0 2560x1920"), present());
        assertEquals(1, holder.getCallbacks().size());

        // The holder reports its surface gone: the window surface is released and no longer
        // watched, and an invalid surface is not drawn on.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(holder.getCallbacks().isEmpty());
        holder.mSurface.release();
        assertEquals(List.of(), present());

        surfaceOutput.close();
        textureOutput.close();
    }
}
