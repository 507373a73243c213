package com.fenriro.sdk.render_target;

/**
 * Target the player renders each frame into, on the render thread. Outputs see it as
 * {@link IRenderTargetPresentable}.
 */
public interface IRenderTarget extends IRenderTargetPresentable {

    /**
     * Makes the target current for drawing. Called before any frame work.
     */
    void activate();

    /**
     * Matches the target to the effect player's surface size.
     */
    void resize();

    /**
     * @param frameTimeNanos timestamp in nanoseconds of the frame being rendered.
     */
    void setFrameTimeNanos(long frameTimeNanos);

    /**
     * Releases the target's resources. The target must not be used afterwards.
     */
    void destroy();
}
