/*
 * Registers for component callbacks on m_Context at construction and unregisters on Cancel.
 * Trim-memory levels become pairs of PushData calls: 0 then 4 for critical or higher, 0 then 2 for
 * running-low. onLowMemory is treated as critical. Lower levels, such as running-moderate, push
 * nothing.
 */
package com.kd.android;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/** @exclude */
@SuppressWarnings("unused")
public class MemoryPressureSource extends KDNativeDispatchSource implements ComponentCallbacks2
{
    MemoryPressureSource(Context context)
    {
        super(context);
        m_Context.registerComponentCallbacks(this);
    }

    @Override
    public void Cancel()
    {
        m_Context.unregisterComponentCallbacks(this);
        super.Cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // empty
    }

    @Override
    public void onLowMemory()
    {
        // Routed through onTrimMemory so both callbacks push the same critical pair.
        onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
    }

    @Override
    public void onTrimMemory(int level)
    {
        // Levels are compared numerically. The UI-hidden, background, moderate and complete levels
        // are all above running-critical, so they also push 4.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL)
        {
            PushData(0);
            PushData(4L);
        }
        else if (level >= TRIM_MEMORY_RUNNING_LOW)
        {
            PushData(0);
            PushData(2L);
        }
    }
}
