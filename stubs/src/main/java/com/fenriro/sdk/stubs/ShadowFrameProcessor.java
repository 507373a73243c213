// Stand-in for the native effect engine under Robolectric: the engine's FrameProcessor.
package com.fenriro.sdk.stubs;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.effect_player.ProcessorResult;
import com.fenriro.sdk.effect_player.ProcessorStatus;
import com.fenriro.sdk.effect_player.RealtimeProcessorMode;
import com.fenriro.sdk.types.FrameData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the native engine's FrameProcessor under Robolectric: hands out the pushed frames
 * unchanged, in push order. Inputs push from their own threads and the player pops on its render
 * thread, so the queue is a concurrent one.
 */
@Implements(FrameProcessor.CppProxy.class)
public class ShadowFrameProcessor {

    private final Queue<FrameData> mFrames = new ConcurrentLinkedQueue<>();

    @Implementation
    protected static FrameProcessor createRealtimeProcessor(RealtimeProcessorMode mode, ProcessorConfiguration config) {
        return newFrameProcessor();
    }

    @Implementation
    protected static FrameProcessor createVideoProcessor(ProcessorConfiguration config) {
        return newFrameProcessor();
    }

    @Implementation
    protected static FrameProcessor createPhotoProcessor(ProcessorConfiguration config) {
        return newFrameProcessor();
    }

    @Implementation
    protected void native_push(long nativeRef, FrameData frameData) {
        mFrames.add(frameData);
    }

    /**
     * OK with the oldest pushed frame, or EMPTY with no frame when none is left.
     */
    @Implementation
    protected ProcessorResult native_pop(long nativeRef) {
        final FrameData frameData = mFrames.poll();
        return frameData != null
                ? new ProcessorResult(ProcessorStatus.OK, frameData)
                : new ProcessorResult(ProcessorStatus.EMPTY, null);
    }

    private static FrameProcessor newFrameProcessor() {
        return ReflectionHelpers.callConstructor(
                FrameProcessor.CppProxy.class,
                ClassParameter.from(long.class, NativeRefs.next()));
    }
}
