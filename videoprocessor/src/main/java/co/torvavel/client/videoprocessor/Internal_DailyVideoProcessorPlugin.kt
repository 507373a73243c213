/*
 * Returns the fixed version code 1 through a static method that code shrinkers keep.
 */
package co.torvavel.client.videoprocessor

import androidx.annotation.Keep

@Keep
class Internal_DailyVideoProcessorPlugin {
    companion object {
        @Keep
        @JvmStatic
        fun internal_versionCode(): Int = 1
    }
}
