/*
 * Immutable holder for three native addresses, a GPU device, a command queue and a surface, all
 * kept as raw long values.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

@Keep
public final class SurfaceData {

    /**
     * These are only numbers to this class: it never checks them, dereferences them, or manages
     * what they point to.
     */
    final long gpuDevicePtr;
    final long commandQueuePtr;
    final long surfacePtr;

    public SurfaceData(long gpuDevicePtr,
                       long commandQueuePtr,
                       long surfacePtr) {
        this.gpuDevicePtr = gpuDevicePtr;
        this.commandQueuePtr = commandQueuePtr;
        this.surfacePtr = surfacePtr;
    }

    public long getGpuDevicePtr() {
        return this.gpuDevicePtr;
    }

    public long getCommandQueuePtr() {
        return this.commandQueuePtr;
    }

    public long getSurfacePtr() {
        return this.surfacePtr;
    }

    @Override
    public String toString() {
        // Long concatenation prints each address in decimal, not hex.
        return "SurfaceData{" +
                "gpuDevicePtr=" + gpuDevicePtr + "," +
                "commandQueuePtr=" + commandQueuePtr + "," +
                "surfacePtr=" + surfacePtr +
                "}";
    }

}
