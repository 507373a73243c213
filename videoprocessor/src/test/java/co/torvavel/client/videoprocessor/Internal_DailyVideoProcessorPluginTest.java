package co.torvavel.client.videoprocessor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Method;

public class Internal_DailyVideoProcessorPluginTest {

    /** The host loads the plugin class by its name and calls the static version method. */
    @Test
    public void hostGetsVersionCodeByName() throws Exception {
        Class<?> plugin = Class.forName("co.torvavel.client.videoprocessor.Internal_DailyVideoProcessorPlugin");
        Method versionCode = plugin.getMethod("internal_versionCode");
        assertEquals(1, versionCode.invoke(null));
    }
}
