/*
 * Holds the fields of one push notification in a form that does not depend on the platform. The
 * constructor is private, so the nested builder is the only way to create one. Each setter writes
 * straight into a single instance, which createNotification then hands out. Object-typed fields
 * such as visibility, eventTime and the two counts stay null when not set, while the three boolean
 * flags default to false. A reader can therefore tell an unset number from zero, but not an unset
 * flag from false.
 */
package com.amazon.A3L.messaging;

import android.net.Uri;

/**
 * A push notification, whichever platform it came from. Built with NotificationBuilder.
 */
public class Notification {
    private String title;
    private String body;
    private String icon;
    private String sound;
    /**
     * Boxed, like eventTime, notificationCount and notificationPriority, so that null can mean no
     * value was given.
     */
    private Integer visibility;
    private String titleLocKey;
    /**
     * The arguments for titleLocKey, kept as the same array reference that was passed to the
     * builder.
     */
    private String[] titleLocArgs;
    private String bodyLocKey;
    private String[] bodyLocArgs;
    private String tag;
    /**
     * Primitive, like defaultSound and localOnly, so it reads false both when it was never set and
     * when it was set to false.
     */
    private boolean sticky;
    private Uri image;
    private String color;
    private String channelId;
    private String clickAction;
    private boolean defaultSound;
    private Long eventTime;
    private Integer notificationCount;
    private Integer notificationPriority;
    private boolean localOnly;

    /**
     * Private, so instances come only from NotificationBuilder, which as a nested class may write
     * the private fields directly.
     */
    private Notification() {
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public String getSound() {
        return sound;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public String getTitleLocKey() {
        return titleLocKey;
    }

    /**
     * Returns the stored array itself, so element changes a caller makes show up in this
     * notification. getBodyLocArgs behaves the same way.
     */
    public String[] getTitleLocArgs() {
        return titleLocArgs;
    }

    public String getBodyLocKey() {
        return bodyLocKey;
    }

    public String[] getBodyLocArgs() {
        return bodyLocArgs;
    }

    public String getTag() {
        return tag;
    }

    public boolean getSticky() {
        return sticky;
    }

    public Uri getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getClickAction() {
        return clickAction;
    }

    public boolean getDefaultSound() {
        return defaultSound;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public Integer getNotificationPriority() {
        return notificationPriority;
    }

    public boolean getLocalOnly() {
        return localOnly;
    }

    public static class NotificationBuilder {
        /**
         * Created along with the builder and shared by every setter call, so there is exactly one
         * Notification per builder.
         */
        private final Notification notification = new Notification();

        public NotificationBuilder setTitle(String title) {
            notification.title = title;
            return this;
        }

        public NotificationBuilder setBody(String body) {
            notification.body = body;
            return this;
        }

        public NotificationBuilder setIcon(String icon) {
            notification.icon = icon;
            return this;
        }

        public NotificationBuilder setSound(String sound) {
            notification.sound = sound;
            return this;
        }

        public NotificationBuilder setVisibility(Integer visibility) {
            notification.visibility = visibility;
            return this;
        }

        public NotificationBuilder setTitleLocKey(String titleLocKey) {
            notification.titleLocKey = titleLocKey;
            return this;
        }

        /**
         * Stores the reference rather than a copy, so later edits to the caller's array are seen
         * by the notification.
         */
        public NotificationBuilder setTitleLocArgs(String[] titleLocArgs) {
            notification.titleLocArgs = titleLocArgs;
            return this;
        }

        public NotificationBuilder setBodyLocKey(String bodyLocKey) {
            notification.bodyLocKey = bodyLocKey;
            return this;
        }

        public NotificationBuilder setBodyLocArgs(String[] bodyLocArgs) {
            notification.bodyLocArgs = bodyLocArgs;
            return this;
        }

        public NotificationBuilder setTag(String tag) {
            notification.tag = tag;
            return this;
        }

        public NotificationBuilder setSticky(boolean sticky) {
            notification.sticky = sticky;
            return this;
        }

        public NotificationBuilder setImage(Uri image) {
            notification.image = image;
            return this;
        }

        public NotificationBuilder setColor(String color) {
            notification.color = color;
            return this;
        }

        public NotificationBuilder setChannelId(String channelId) {
            notification.channelId = channelId;
            return this;
        }

        public NotificationBuilder setClickAction(String clickAction) {
            notification.clickAction = clickAction;
            return this;
        }

        public NotificationBuilder setDefaultSound(boolean defaultSound) {
            notification.defaultSound = defaultSound;
            return this;
        }

        public NotificationBuilder setEventTime(Long eventTime) {
            notification.eventTime = eventTime;
            return this;
        }

        public NotificationBuilder setNotificationCount(Integer notificationCount) {
            notification.notificationCount = notificationCount;
            return this;
        }

        public NotificationBuilder setNotificationPriority(Integer notificationPriority) {
            notification.notificationPriority = notificationPriority;
            return this;
        }

        public NotificationBuilder setLocalOnly(boolean localOnly) {
            notification.localOnly = localOnly;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a new one. Calling it twice gives the
         * same object, and setters called afterwards still change a notification already handed
         * out.
         */
        public Notification createNotification() {
            return notification;
        }
    }
}
