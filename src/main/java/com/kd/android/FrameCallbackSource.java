/*
 * Feeds a running frame count to the inherited PushData once per display frame, through a
 * Choreographer frame callback that posts itself again on every frame. Registration and removal go
 * through dispatchMainAsync, so both use the main thread's Choreographer.
 */
package com.kd.android;

import android.content.Context;
import android.view.Choreographer;

@SuppressWarnings("unused")
public class FrameCallbackSource extends KDNativeDispatchSource implements Choreographer.FrameCallback
{
    /**
     * Starts at zero and is only touched in doFrame, so the first pushed value is 1.
     */
    long frameCount;

    private void unregisterFrame()
    {
        Choreographer.getInstance().removeFrameCallback(this);
    }

    private void registerFrame()
    {
        Choreographer.getInstance().postFrameCallback(this);
    }

    FrameCallbackSource(Context context)
    {
        super(context);
        KDNativeContext.dispatchMainAsync(() -> registerFrame());
    }

    @Override
    public void Cancel()
    {
        // Removal is queued on the main thread, the same thread that runs doFrame, so it cannot
        // run in the middle of a frame callback.
        KDNativeContext.dispatchMainAsync(() -> unregisterFrame());
        super.Cancel();
    }

    @Override
    public void doFrame(final long frameTimeNanos)
    {
        PushData(++frameCount);
        // A posted frame callback fires only once, so it is posted again to keep receiving frames.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
