/*
 * Supplies the ADM client and a receiver that already listens for ADM result broadcasts. The
 * receiver is returned so that its caller can wait on it and later unregister it.
 */
package com.amazon.A3L.messaging.ADM;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.amazon.device.messaging.ADM;

public class ADMMessagingHelper {
    public ADM getADMInstance(Context context) {
        return new ADM(context);
    }

    /**
     * Exported, as ADM's results come from another app. The caller unregisters the receiver once
     * its result has come.
     */
    public EventReceiver getRegisteredEventReceiver(Context context) {
        EventReceiver receiver = new EventReceiver();
        // The filter matches only ADM.ACTION_RESULT, so the receiver gets no other broadcasts.
        // Registration is done before the receiver is returned, so any result sent after this call
        // reaches it.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ADM.ACTION_RESULT), ContextCompat.RECEIVER_EXPORTED);
        return receiver;
    }
}
