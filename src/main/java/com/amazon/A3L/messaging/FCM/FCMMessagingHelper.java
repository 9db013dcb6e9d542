/*
 * Adapts Firebase Cloud Messaging objects for the A3L messaging layer. It copies a Firebase
 * notification into an A3L Notification, checks whether Google Play services are usable, and wraps
 * a received RemoteMessage in an Intent tagged as coming from FCM. The methods are independent and
 * keep no state.
 */
package com.amazon.A3L.messaging.FCM;

import android.content.Context;
import android.content.Intent;

import com.amazon.A3L.messaging.Notification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingHelper {

    /**
     * Returns null for a null notification; otherwise each getter's value, nulls included, passes
     * unchanged to the matching builder setter, e.g. getImageUrl to setImage and
     * getTitleLocalizationKey to setTitleLocKey.
     */
    public static Notification transformFCMNotificationToA3LNotification(RemoteMessage.Notification remoteMessageNotification){
        if(remoteMessageNotification == null)
            return null;
        return new Notification.NotificationBuilder()
                .setTitle(remoteMessageNotification.getTitle())
                .setBody(remoteMessageNotification.getBody())
                .setIcon(remoteMessageNotification.getIcon())
                .setSound(remoteMessageNotification.getSound())
                .setVisibility(remoteMessageNotification.getVisibility())
                .setTitleLocKey(remoteMessageNotification.getTitleLocalizationKey())
                .setTitleLocArgs(remoteMessageNotification.getTitleLocalizationArgs())
                .setBodyLocKey(remoteMessageNotification.getBodyLocalizationKey())
                .setBodyLocArgs(remoteMessageNotification.getBodyLocalizationArgs())
                .setTag(remoteMessageNotification.getTag())
                .setSticky(remoteMessageNotification.getSticky())
                .setImage(remoteMessageNotification.getImageUrl())
                .setColor(remoteMessageNotification.getColor())
                .setChannelId(remoteMessageNotification.getChannelId())
                .setClickAction(remoteMessageNotification.getClickAction())
                .setDefaultSound(remoteMessageNotification.getDefaultSound())
                .setEventTime(remoteMessageNotification.getEventTime())
                .setNotificationCount(remoteMessageNotification.getNotificationCount())
                .setNotificationPriority(remoteMessageNotification.getNotificationPriority())
                .setLocalOnly(remoteMessageNotification.getLocalOnly())
                .createNotification();
    }

    public boolean isFCMAvailable(Context context) {
        // Any result other than ConnectionResult.SUCCESS, such as missing, disabled or needing an
        // update, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * The Intent has no action or target; it carries the marker "FCM_REMOTE_MESSAGE" under
     * MESSAGE_PLATFORM_TYPE and the whole Parcelable RemoteMessage under
     * ORIGINAL_FCM_REMOTE_MESSAGE, so a receiver can tell the platform before unpacking the
     * message.
     */
    public Intent transformFCMMessageIntoIntent(RemoteMessage message){
        Intent messageIntent = new Intent();
        messageIntent.putExtra("MESSAGE_PLATFORM_TYPE", "FCM_REMOTE_MESSAGE");
        messageIntent.putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", message);
        return messageIntent;
    }

}
