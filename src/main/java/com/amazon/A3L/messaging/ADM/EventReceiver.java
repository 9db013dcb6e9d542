/*
 * Captures the registration id, topic and error carried by one ADM result broadcast, and lets
 * another thread block until that broadcast arrives. onReceive fills the three fields and then
 * releases the latch that awaitAction waits on.
 */
package com.amazon.A3L.messaging.ADM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the first ADM result that it receives; later ones are ignored.
 */
public class EventReceiver extends BroadcastReceiver {
    private static final long TIMEOUT_SECONDS = 30;
    /**
     * Has a count of one. The first onReceive releases it, and a count of zero is how later calls
     * see that a result is already stored.
     */
    private final CountDownLatch received = new CountDownLatch(1);
    private String registrationToken;
    private String topic;
    private String error;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (received.getCount() == 0) {
            return;
        }
        registrationToken = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
        topic = intent.getStringExtra(ADM.EXTRA_TOPIC);
        error = intent.getStringExtra(ADM.EXTRA_ERROR);
        // Counted down only after the three writes, so a thread returning from await sees all of
        // them.
        received.countDown();
    }

    /**
     * Waits for the result; after the time limit the values stay null.
     */
    public void awaitAction() throws InterruptedException {
        // The boolean from await, which says whether the latch was released, is dropped. A caller
        // can tell a timeout from a result only through the getters.
        received.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public String getTopic() {
        return topic;
    }

    public String getError() {
        return error;
    }
}
