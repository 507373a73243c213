package com.fenriro.sdk.output;

/**
 * How a frame is laid out in an output of another aspect ratio.
 */
public enum ContentMode {
    /** The frame keeps its aspect ratio and covers the whole output; parts of it may be cut off. */
    ASPECT_FILL,
    /** The frame keeps its aspect ratio and fits inside the output; the rest stays empty. */
    ASPECT_FIT
}
