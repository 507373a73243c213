package com.fenriro.sdk.player;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.io.Closeable;

/**
 * The base class of "Closeable" objects which must inherit from this object.
 * The object inherits from {@link Closeable} and checks that such classes call the {@link #close()} method and destroy all resources,
 * otherwise it will throw an exception in the {@link #finalize()} method.
 */
public abstract class VerifyCloseable implements Closeable {

    protected final String mTag;
    /**
     * Set by close(). Subclasses check it to refuse work after close.
     */
    protected boolean mIsClosed;

    /**
     * @param tag is used to identify an object in exception handling when calling
     * the method {@link #close()}
     */
    protected VerifyCloseable(@NonNull String tag) {
        mTag = tag;
        mIsClosed = false;
    }

    /**
     * When this method is overriding, be sure to set the {@link #mIsClosed} field.
     */
    @Override
    @CallSuper
    public void close() {
        // Subclasses overriding close() must call this, or finalize() treats the object as never
        // closed.
        mIsClosed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs when the object is garbage collected. It throws only if close() was never called.
        if (!mIsClosed) {
            throw new Throwable(mTag + " The " + mTag + ".close() method must be called before destroying");
        }
    }

}
