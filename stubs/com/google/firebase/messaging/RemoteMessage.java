/*
 * Stand-in for the Firebase Cloud Messaging client's message. A message is a Bundle; its
 * notification, if it has one, is the Bundle under "notification", keyed by the getters' names.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteMessage implements Parcelable {
    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            return new RemoteMessage(in.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        // Reads a nested "notification" Bundle and builds a new Notification on each call, while
        // the real client reads flat "gcm.n."-prefixed keys of the message Bundle and keeps one
        // Notification.
        Bundle notification = bundle.getBundle("notification");
        return notification == null ? null : new Notification(notification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    public static class Notification {
        private final Bundle values;

        Notification(Bundle values) {
            this.values = values;
        }

        public String getTitle() { return values.getString("title"); }
        public String getBody() { return values.getString("body"); }
        public String getIcon() { return values.getString("icon"); }
        public String getSound() { return values.getString("sound"); }
        public Integer getVisibility() { return (Integer) values.get("visibility"); }
        public String getTitleLocalizationKey() { return values.getString("titleLocalizationKey"); }
        public String[] getTitleLocalizationArgs() { return values.getStringArray("titleLocalizationArgs"); }
        public String getBodyLocalizationKey() { return values.getString("bodyLocalizationKey"); }
        public String[] getBodyLocalizationArgs() { return values.getStringArray("bodyLocalizationArgs"); }
        public String getTag() { return values.getString("tag"); }
        public boolean getSticky() { return values.getBoolean("sticky"); }
        /**
         * Expects a parcelled Uri, whereas the real client stores the image URL as a string and
         * parses it.
         */
        public Uri getImageUrl() { return values.getParcelable("imageUrl"); }
        public String getColor() { return values.getString("color"); }
        public String getChannelId() { return values.getString("channelId"); }
        public String getClickAction() { return values.getString("clickAction"); }
        public boolean getDefaultSound() { return values.getBoolean("defaultSound"); }
        public Long getEventTime() { return (Long) values.get("eventTime"); }
        public Integer getNotificationCount() { return (Integer) values.get("notificationCount"); }
        public Integer getNotificationPriority() { return (Integer) values.get("notificationPriority"); }
        public boolean getLocalOnly() { return values.getBoolean("localOnly"); }
    }
}
