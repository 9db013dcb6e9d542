/*
 * Subclasses push longs from any thread, and the engine polls them back one at a time. Every
 * method locks the same object, so pushes, pops and cancel never interleave.
 */
package com.kd.android;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * Base of the sources that feed the engine: values pushed from Android callbacks wait here, in
 * order, until the engine takes them.
 */
/** @exclude */
public abstract class KDNativeDispatchSource
{
    protected final Context m_Context;
    /**
     * First in, first out: PopData returns values in the order they were pushed.
     */
    private final ArrayDeque<Long> m_Data = new ArrayDeque<Long>();
    private boolean m_Cancelled;

    protected KDNativeDispatchSource(Context context)
    {
        m_Context = context;
    }

    /**
     * Values pushed after Cancel are dropped.
     */
    protected synchronized void PushData(long value)
    {
        if (!m_Cancelled)
            m_Data.add(value);
    }

    /**
     * Called by the engine; null when no value is waiting.
     */
    public synchronized Long PopData()
    {
        return m_Data.poll();
    }

    /**
     * One-way, since nothing clears the flag. Values queued before the cancel stay available to
     * PopData.
     */
    public synchronized void Cancel()
    {
        m_Cancelled = true;
    }
}
