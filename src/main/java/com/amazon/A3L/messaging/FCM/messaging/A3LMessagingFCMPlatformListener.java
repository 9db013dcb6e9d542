/*
 * Firebase messaging service that turns each incoming FCM message and each refreshed token into an
 * app broadcast, built through FCMMessagingHelper and A3LMessagingServiceHelper.
 */
package com.amazon.A3L.messaging.FCM.messaging;

import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.util.A3LMessagingServiceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class A3LMessagingFCMPlatformListener extends FirebaseMessagingService {
    private final String TAG = "A3LFCMPlatformListener";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FCMMessagingHelper fcmMessagingHelper = new FCMMessagingHelper();
        sendBroadcast(A3LMessagingServiceHelper.createMessageIntent(this, fcmMessagingHelper.transformFCMMessageIntoIntent(remoteMessage)));
    }

    /**
     * The new token goes out in the same device-id intent that ADMRegistrar.registerDevice
     * broadcasts when no callback is given.
     */
    @Override
    public void onNewToken(String regId) {
        //Updating registration Id
        sendBroadcast(A3LMessagingServiceHelper.getDeviceIdIntent(this,regId));
    }
}
