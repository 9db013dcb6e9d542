package com.amazon.A3L.messaging.FCM.topicsubscription;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.Task;

public class FCMTopicSubscriber {
    /**
     * The instance is taken when this class is built, so the default FirebaseApp must already be
     * initialised.
     */
    private final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

    /**
     * Subscribe to a pre-defined topic.
     *
     * @param topic Topic to subscribe the Device to.
     * @return Task which indicates if the subscription was a success.
     */
    public Task<Void> subscribeToTopic(String topic){
        // The Firebase Task is returned unchanged; completion and failures come straight from
        // Firebase.
        return firebaseMessaging.subscribeToTopic(topic);
    }

    /**
     * Unsubscribe the device from a pre-defined topic.
     *
     * @param  topic Topic to unsubscribe the Device from
     * @return Task which indicates if the unsubscription was a success.
     */
    public Task<Void> unsubscribeFromTopic(final String topic){
        return firebaseMessaging.unsubscribeFromTopic(topic);
    }
}
