/*
 * Stand-in for the Firebase Cloud Messaging client, which needs Google Play services and
 * Google's servers. It makes one token and keeps it, and refuses topic names that FCM refuses.
 * Its Tasks are the real play-services-tasks ones.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        // The task is already complete; the real client's getToken task completes later, once
        // Google's servers answer.
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topicTask(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicTask(topic);
    }

    private static Task<Void> topicTask(String topic) {
        if (topic == null || !topic.matches("[A-Za-z0-9\\-_.~%]+")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Tasks.forResult(null);
    }
}
