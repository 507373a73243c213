package com.fenriro.sdk.output;

import com.fenriro.sdk.render_target.IRenderTargetPresentable;

/**
 * Receiver of the frames rendered by {@link com.fenriro.sdk.player.Player}.
 */
public interface IOutput {

    /**
     * Called on the render thread for every rendered frame.
     *
     * @param renderTarget render target holding the frame.
     */
    void present(IRenderTargetPresentable renderTarget);
}
