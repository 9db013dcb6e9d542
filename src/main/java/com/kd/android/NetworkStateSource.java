/*
 * Pushes a connectivity code through PushData each time a connectivity-change broadcast arrives: 1
 * when not connected, 4 on Wi-Fi, 8 on any other connected network. The receiver is registered at
 * construction when a ConnectivityManager exists, and it is unregistered on Cancel.
 */
package com.kd.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** @exclude */
@SuppressWarnings("unused")
public class NetworkStateSource extends KDNativeDispatchSource
{
    /**
     * Non-final so that Cancel can clear it after unregistering.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pushNetworkState();
        }
    };
    /**
     * Field initializers run after the super constructor, so m_Context is already set here.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void pushNetworkState()
    {
        boolean connected = false;
        boolean wifi = false;

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
          connected = true;
          wifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
        }

        // Example: an active, connected mobile network gives 8. A null active network gives 1.
        PushData(!connected ? 1L :(wifi ? 4L : 8L));
    }

    NetworkStateSource(Context context)
    {
        super(context);
        if (connectivityManager != null) {
          // CONNECTIVITY_ACTION is a sticky broadcast, so the current state is normally delivered
          // right after registering.
          m_Context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void Cancel()
    {
        // Clearing the field makes a second Cancel skip unregistering. Unregistering the same
        // receiver twice throws IllegalArgumentException.
        if (networkReceiver != null) {
            m_Context.unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
        super.Cancel();
    }
}
