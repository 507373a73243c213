/*
 * Immutable pair of shader source strings, vs and fs, stored exactly as given.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class ShaderSource {

    final String vs;

    final String fs;


    public ShaderSource(
            @NonNull String vs,
            @NonNull String fs)
    {
        this.vs = vs;
        this.fs = fs;
    }

    @NonNull
    public String getVs()
    {
        return this.vs;
    }

    @NonNull
    public String getFs()
    {
        return this.fs;
    }

    /**
     * Prints both full source texts. equals is not overridden, so two instances holding the same
     * text still compare unequal.
     */
    @Override
    public String toString()
    {
        return "ShaderSource{" +
                "vs=" + this.vs +
                "," + "fs=" + this.fs +
                "}";
    }
}
