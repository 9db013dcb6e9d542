/*
 * Ties native-side code to one activity. It holds that activity, a mutable list of activity-result
 * listeners that KDNativeActivity walks, and a helper that queues work on the main thread.
 */
package com.kd.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** @exclude */
public class KDNativeContext
{
    public interface OnResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Each activity result of the owning activity is handed to every listener here.
     */
    public final List<OnResultListener> onResultListeners = new ArrayList<OnResultListener>();
    private final Activity m_Activity;

    public KDNativeContext(Activity activity)
    {
        m_Activity = activity;
    }

    public Activity getActivity()
    {
        return m_Activity;
    }

    /**
     * Runs the runnable later on the main thread, even when called from it.
     */
    public static void dispatchMainAsync(Runnable runnable)
    {
        // The runnable goes to the back of the main queue, behind anything already posted. A new
        // Handler per call is enough, because the looper keeps the order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
