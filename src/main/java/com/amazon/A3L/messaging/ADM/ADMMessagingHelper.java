package com.amazon.A3L.messaging.ADM;

import android.content.Context;
import android.content.IntentFilter;

import com.amazon.device.messaging.ADM;

public class ADMMessagingHelper {
    public ADM getADMInstance(Context context) {
        return new ADM(context);
    }

    /**
     * The caller unregisters the receiver once its result has come.
     */
    public EventReceiver getRegisteredEventReceiver(Context context) {
        EventReceiver receiver = new EventReceiver();
        context.registerReceiver(receiver, new IntentFilter(ADM.ACTION_RESULT));
        return receiver;
    }
}
