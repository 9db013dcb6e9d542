/*
 * Stand-in for Amazon Device Messaging (ADM), which runs only on Amazon devices. It keeps the
 * app's registration id in the app's preferences and answers each request with one broadcast to
 * the app's own package (ACTION_RESULT), carrying the new id, the topic, or the error.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {
    public static final String ACTION_RESULT = "com.amazon.device.messaging.intent.RESULT";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ERROR = "error";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
        return context.getSharedPreferences(ADM.class.getName(), 0).getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        // Registration here always succeeds at once with an id made locally; the real ADM gets the
        // id from Amazon's service and can report an error.
        String regId = "amzn1.adm-registration." + UUID.randomUUID();
        context.getSharedPreferences(ADM.class.getName(), 0).edit().putString(KEY_REGISTRATION_ID, regId).commit();
        send(EXTRA_REGISTRATION_ID, regId);
    }

    public void subscribeToTopic(String topic) {
        answerTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        answerTopic(topic);
    }

    private void answerTopic(String topic) {
        if (topic == null || !topic.matches("[A-Za-z0-9\\-_.~%]+")) {
            send(EXTRA_ERROR, "INVALID_TOPIC: " + topic);
        } else {
            send(EXTRA_TOPIC, topic);
        }
    }

    /**
     * Broadcasts are delivered later on the main thread, after the request returns.
     */
    private void send(String extra, String value) {
        context.sendBroadcast(new Intent(ACTION_RESULT).setPackage(context.getPackageName()).putExtra(extra, value));
    }
}
