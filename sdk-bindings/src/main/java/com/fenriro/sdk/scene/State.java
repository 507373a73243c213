/*
 * Immutable value holding a blending mode and five boolean render flags, all fixed at construction
 * with no setters.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Neither equals nor hashCode is overridden, so two State objects with identical fields compare
 * unequal and can hash differently. Compare through the getters when field equality matters.
 */
@Keep
public final class State {

    final BlendingMode blending;

    final boolean zWrite;

    final boolean zTest;

    final boolean colorWrite;

    final boolean backFaces;

    final boolean coverage;


    /**
     * Arguments are stored in declaration order with no validation, and toString prints them in
     * that same order.
     */
    public State(
            @NonNull BlendingMode blending,
            boolean zWrite,
            boolean zTest,
            boolean colorWrite,
            boolean backFaces,
            boolean coverage)
    {
        this.blending = blending;
        this.zWrite = zWrite;
        this.zTest = zTest;
        this.colorWrite = colorWrite;
        this.backFaces = backFaces;
        this.coverage = coverage;
    }

    @NonNull
    public BlendingMode getBlending()
    {
        return this.blending;
    }

    /**
     * Each getter returns its stored field directly, so repeated calls always agree.
     */
    public boolean getZWrite()
    {
        return this.zWrite;
    }

    public boolean getZTest()
    {
        return this.zTest;
    }

    public boolean getColorWrite()
    {
        return this.colorWrite;
    }

    public boolean getBackFaces()
    {
        return this.backFaces;
    }

    public boolean getCoverage()
    {
        return this.coverage;
    }

    @Override
    public String toString()
    {
        return "State{" +
                "blending=" + this.blending +
                "," + "zWrite=" + this.zWrite +
                "," + "zTest=" + this.zTest +
                "," + "colorWrite=" + this.colorWrite +
                "," + "backFaces=" + this.backFaces +
                "," + "coverage=" + this.coverage +
                "}";
    }
}
