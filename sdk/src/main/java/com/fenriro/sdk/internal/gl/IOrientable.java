package com.fenriro.sdk.internal.gl;

import com.fenriro.sdk.player.Orientation;

/**
 * Something whose output can be turned to an {@link Orientation} and mirrored.
 */
public interface IOrientable {
    void setOrientation(Orientation orientation, boolean isMirrored);
}
