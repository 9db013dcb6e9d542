/*
 * Gives the activity one KDNativeContext for its whole life, and passes every activity result on
 * to the listeners that this context holds.
 */
package com.kd.android;

import android.content.Intent;

/** The game's activity that Android starts. */
/** @exclude */
public class KDNativeActivity extends SplashActivity
{
    private final KDNativeContext m_Native = new KDNativeContext(this);

    public KDNativeContext getNative()
    {
        return m_Native;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass has handled the result, in list order. Listeners must not
        // change the list during this loop, because the ArrayList iterator throws on such a
        // change.
        for (KDNativeContext.OnResultListener listener : m_Native.onResultListeners)
            listener.onActivityResult(requestCode, resultCode, data);
    }
}
