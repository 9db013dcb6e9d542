/*
 * Subscribes or unsubscribes the device to an ADM topic, returning a Task that completes once ADM
 * reports back. Each public call hands a blocking step to getTask, which runs it on a new
 * single-thread executor. getTask turns a normal return into a null result and any thrown
 * exception into a task failure. Each blocking step asks ADM to change the topic, waits on an
 * EventReceiver and unregisters it. It then throws TopicSubscriptionException or
 * TopicUnsubscriptionException for an error, an interruption or a missing topic.
 */
package com.amazon.A3L.messaging.ADM.topicsubscription;

import android.content.Context;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.ADM.EventReceiver;
import com.amazon.A3L.messaging.exception.TopicSubscriptionException;
import com.amazon.A3L.messaging.exception.TopicUnsubscriptionException;
import com.amazon.device.messaging.ADM;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ADMTopicSubscriber {
    private static final String TAG = "ADMTopicSubscriber";
    private final ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();

    /**
     * Any Exception from the runnable, not only the topic exceptions, fails the Task; shutdown
     * right after execute lets that single task finish and then lets the thread end.
     */
    private Task<Void> getTask(final Runnable runnable) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(() -> {
                try{
                    runnable.run();
                    taskCompletionSource.setResult(null);
                }catch (Exception e){
                    taskCompletionSource.setException(e);
                }
            });
            return taskCompletionSource.getTask();
        }finally {
            executor.shutdown();
        }
    }

    /**
     * Subscribe the device to a pre-defined topic
     * @return Task returning void if successful, or sending set exception otherwise.
     * @param context Context used to reach ADM.
     * @param topic Topic to subscribe the Device to
     */
    public Task<Void> subscribeToTopic(final Context context, final String topic) {
        return getTask(() -> subscribe(context, topic));
    }

    /**
     * Unsubscribe the device from a pre-defined topic
     * @return Task returning void if successful, or sending set exception otherwise.
     * @param context Context used to reach ADM.
     * @param topic Topic to unsubscribe the Device from
     */
    public Task<Void> unsubscribeFromTopic(final Context context,
                                                  final String topic) {
        return getTask(() -> unsubscribe(context, topic));
    }

    /**
     * The receiver is fetched before the ADM request so the reply cannot arrive unobserved, and
     * the finally block unregisters it on every path out of the wait. A reported error wins over
     * the topic check; a null topic with no error counts as a time-out.
     */
    private void subscribe(final Context context, final String topic) {
        ADM adm = admMessagingHelper.getADMInstance(context);
        EventReceiver registeredReceiver = admMessagingHelper.getRegisteredEventReceiver(context);
        adm.subscribeToTopic(topic);
        try{
            registeredReceiver.awaitAction();
        }catch (InterruptedException e) {
            // The interrupt flag is set again before throwing so the interruption is not lost for
            // the worker thread.
            Thread.currentThread().interrupt();
            throw new TopicSubscriptionException("ADM Topic subscription interrupted");
        }finally {
            context.unregisterReceiver(registeredReceiver);
        }

        if(registeredReceiver.getError() != null){
            throw new TopicSubscriptionException(registeredReceiver.getError());
        }

        if(registeredReceiver.getTopic() == null){
            throw new TopicSubscriptionException("Topic Subscription time out");
        }
    }

    /**
     * Follows the same sequence as subscribe, with the unsubscribe request and
     * TopicUnsubscriptionException messages.
     */
    private void unsubscribe(final Context context, final String topic) {
        ADM adm = admMessagingHelper.getADMInstance(context);
        EventReceiver registeredReceiver = admMessagingHelper.getRegisteredEventReceiver(context);
        adm.unsubscribeFromTopic(topic);
        try{
            registeredReceiver.awaitAction();
        }catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TopicUnsubscriptionException("ADM Topic unsubscription interrupted");
        }finally {
            context.unregisterReceiver(registeredReceiver);
        }

        if(registeredReceiver.getError() != null){
            throw new TopicUnsubscriptionException(registeredReceiver.getError());
        }

        if(registeredReceiver.getTopic() == null){
            throw new TopicUnsubscriptionException("Topic Unsubscription time out");
        }
    }
}
