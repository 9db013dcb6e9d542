/*
 * Runs the messaging library on a Robolectric device and checks how it behaves from the outside:
 * registration through ADM and FCM, token lookup per platform, topic subscription on both
 * platforms, the rebroadcasts made by the FCM listener service, and the field-by-field copy of an
 * FCM notification. Results come back on the main looper, so the helpers waitFor, register and
 * await keep idling that looper until a value appears or ten seconds run out. Platforms are chosen
 * by the strings ADM_PLATFORM and FCM_PLATFORM, and any other value, null included, is expected to
 * fail.
 */
package com.amazon.A3L.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.A3L.messaging.ADM.topicsubscription.ADMTopicSubscriber;
import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.FCM.messaging.A3LMessagingFCMPlatformListener;
import com.amazon.A3L.messaging.FCM.topicsubscription.FCMTopicSubscriber;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;
import com.amazon.A3L.messaging.exception.TopicSubscriptionException;
import com.amazon.A3L.messaging.exception.TopicUnsubscriptionException;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.InitCallbackResponse;
import com.amazon.A3L.messaging.util.A3LMessagingServiceHelper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class A3LMessagingTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper, where results arrive, until done or ten seconds have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // The deadline is measured in wall time, so a result that never comes fails the test
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only what is already queued. The sleep lets results posted from other
            // threads arrive before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private InitCallbackResponse register(String platform) throws InterruptedException
    {
        AtomicReference<InitCallbackResponse> response = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        new DeviceRegistrar().startDeviceRegistration(app, r -> {
            // Records which thread ran the callback. Only the FCM path is required to run it on
            // the main thread.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            response.set(r);
        }, platform);
        waitFor(() -> response.get() != null);
        if ("FCM_PLATFORM".equals(platform))
            assertTrue(onMain.get());
        return response.get();
    }

    /**
     * Waits until the task finishes, whether it succeeds or fails. Callers then read getResult or
     * getException themselves.
     */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException
    {
        waitFor(task::isComplete);
        return task;
    }

    @Test
    public void admRegistrationCallsBackWithKeptId() throws Exception
    {
        // Registering twice through ADM must give the same id, so the id is expected to be kept
        // between registrations.
        InitCallbackResponse first = register("ADM_PLATFORM");
        assertEquals("SUCCESS", first.getState());
        assertNotNull(first.getRegId());
        assertNull(first.getException());

        InitCallbackResponse second = register("ADM_PLATFORM");
        assertEquals(first.getRegId(), second.getRegId());
    }

    @Test
    public void admRegistrationWithoutCallbackBroadcastsDeviceId() throws Exception
    {
        AtomicReference<String> regId = new AtomicReference<>();
        // Registered before registration starts, so the broadcast cannot be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                regId.set(intent.getStringExtra(A3LMessagingServiceHelper.REG_ID));
            }
        }, new IntentFilter(A3LMessagingServiceHelper.DEVICE_ID_ACTION));

        // With a null callback, the id must instead arrive as a DEVICE_ID_ACTION broadcast, and it
        // must equal what getToken reports.
        new DeviceRegistrar().startDeviceRegistration(app, null, "ADM_PLATFORM");
        waitFor(() -> regId.get() != null);
        assertEquals(await(new DeviceRegistrar().getToken(app, "ADM_PLATFORM")).getResult(), regId.get());
    }

    @Test
    public void fcmRegistrationCallsBackWithTokenOnMainThread() throws Exception
    {
        // register also asserts that the callback ran on the main thread for this platform.
        InitCallbackResponse response = register("FCM_PLATFORM");
        assertEquals("SUCCESS", response.getState());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), response.getRegId());
    }

    @Test
    public void tokensForEachPlatform() throws Exception
    {
        DeviceRegistrar registrar = new DeviceRegistrar();
        // The ADM id must stay the same across calls, and the FCM token must be the one
        // FirebaseMessaging gives.
        String admId = await(registrar.getToken(app, "ADM_PLATFORM")).getResult();
        assertNotNull(admId);
        assertEquals(admId, await(registrar.getToken(app, "ADM_PLATFORM")).getResult());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                await(registrar.getToken(app, "FCM_PLATFORM")).getResult());

        for (String other : new String[] { "GCM_PLATFORM", null }) {
            // There is no await here. The task must already have failed when it is returned, or
            // getException would not yet hold the PlatformNotSupportedException.
            Task<String> task = registrar.getToken(app, other);
            assertFalse(task.isSuccessful());
            assertTrue(task.getException() instanceof PlatformNotSupportedException);
        }
    }

    @Test
    public void admTopicsSucceedOrFailWithServiceError() throws Exception
    {
        ADMTopicSubscriber subscriber = new ADMTopicSubscriber();
        assertTrue(await(subscriber.subscribeToTopic(app, "news")).isSuccessful());
        assertTrue(await(subscriber.unsubscribeFromTopic(app, "news")).isSuccessful());

        // A topic with a space, and an empty topic, must each fail with the exception type that
        // matches the direction. The subscribe message must name the topic.
        Exception subscribe = await(subscriber.subscribeToTopic(app, "bad topic")).getException();
        assertTrue(subscribe instanceof TopicSubscriptionException);
        assertTrue(subscribe.getMessage(), subscribe.getMessage().contains("bad topic"));
        Exception unsubscribe = await(subscriber.unsubscribeFromTopic(app, "")).getException();
        assertTrue(unsubscribe instanceof TopicUnsubscriptionException);
    }

    @Test
    public void fcmTopicsSucceedOrFailForInvalidName() throws Exception
    {
        FCMTopicSubscriber subscriber = new FCMTopicSubscriber();
        // news-1 passes in both directions, while a name containing a slash must fail both ways.
        assertTrue(await(subscriber.subscribeToTopic("news-1")).isSuccessful());
        assertTrue(await(subscriber.unsubscribeFromTopic("news-1")).isSuccessful());
        assertFalse(await(subscriber.subscribeToTopic("bad/topic")).isSuccessful());
        assertFalse(await(subscriber.unsubscribeFromTopic("bad/topic")).isSuccessful());
    }

    @Test
    public void listenerServiceRebroadcastsMessagesAndTokens()
    {
        // Built and created by Robolectric, so the service's context is the application, whose
        // sent broadcasts are read back below.
        A3LMessagingFCMPlatformListener service = Robolectric.buildService(A3LMessagingFCMPlatformListener.class).create().get();
        RemoteMessage message = new RemoteMessage(new Bundle());
        service.onMessageReceived(message);
        service.onNewToken("token-1");

        // Exactly two broadcasts are expected: the message first, then the token.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(A3LMessagingServiceHelper.MESSAGE_ACTION, sent.get(0).getAction());
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        // The message broadcast tags its platform and carries the RemoteMessage object itself,
        // which assertSame checks by identity.
        assertEquals("FCM_REMOTE_MESSAGE", sent.get(0).getStringExtra("MESSAGE_PLATFORM_TYPE"));
        assertSame(message, sent.get(0).getParcelableExtra("ORIGINAL_FCM_REMOTE_MESSAGE"));
        assertEquals(A3LMessagingServiceHelper.DEVICE_ID_ACTION, sent.get(1).getAction());
        assertEquals("token-1", sent.get(1).getStringExtra(A3LMessagingServiceHelper.REG_ID));
    }

    @Test
    public void fcmNotificationIsCopiedFieldByField()
    {
        // Every field gets a value that differs from its default, so a field left uncopied fails
        // its assertion below.
        Bundle values = new Bundle();
        values.putString("title", "T");
        values.putString("body", "B");
        values.putString("icon", "ic");
        values.putString("sound", "snd");
        values.putInt("visibility", 1);
        values.putString("titleLocalizationKey", "tk");
        values.putStringArray("titleLocalizationArgs", new String[] { "ta" });
        values.putString("bodyLocalizationKey", "bk");
        values.putStringArray("bodyLocalizationArgs", new String[] { "ba", "bb" });
        values.putString("tag", "tag");
        values.putBoolean("sticky", true);
        values.putParcelable("imageUrl", Uri.parse("https://x.com/i.png"));
        values.putString("color", "#ff0000");
        values.putString("channelId", "ch");
        values.putString("clickAction", "OPEN");
        values.putBoolean("defaultSound", true);
        values.putLong("eventTime", 1234L);
        values.putInt("notificationCount", 3);
        values.putInt("notificationPriority", 2);
        values.putBoolean("localOnly", true);
        Bundle message = new Bundle();
        // Nested under notification, so that getNotification has something to return.
        message.putBundle("notification", values);

        Notification n = FCMMessagingHelper.transformFCMNotificationToA3LNotification(new RemoteMessage(message).getNotification());
        assertEquals("T", n.getTitle());
        assertEquals("B", n.getBody());
        assertEquals("ic", n.getIcon());
        assertEquals("snd", n.getSound());
        assertEquals(Integer.valueOf(1), n.getVisibility());
        assertEquals("tk", n.getTitleLocKey());
        assertArrayEquals(new String[] { "ta" }, n.getTitleLocArgs());
        assertEquals("bk", n.getBodyLocKey());
        assertArrayEquals(new String[] { "ba", "bb" }, n.getBodyLocArgs());
        assertEquals("tag", n.getTag());
        assertTrue(n.getSticky());
        assertEquals(Uri.parse("https://x.com/i.png"), n.getImage());
        assertEquals("#ff0000", n.getColor());
        assertEquals("ch", n.getChannelId());
        assertEquals("OPEN", n.getClickAction());
        assertTrue(n.getDefaultSound());
        assertEquals(Long.valueOf(1234L), n.getEventTime());
        assertEquals(Integer.valueOf(3), n.getNotificationCount());
        assertEquals(Integer.valueOf(2), n.getNotificationPriority());
        assertTrue(n.getLocalOnly());

        // A message with no notification part gives null from getNotification, and the transform
        // must return null for it rather than throw.
        assertNull(FCMMessagingHelper.transformFCMNotificationToA3LNotification(new RemoteMessage(new Bundle()).getNotification()));
    }

    @Test
    public void fcmAvailabilityIsWhatGoogleApiAvailabilitySays()
    {
        // Zero is the success code of isGooglePlayServicesAvailable. The helper must agree with
        // this direct check.
        boolean available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) == 0;
        assertEquals(available, new FCMMessagingHelper().isFCMAvailable(app));
        // No Google Play services here.
        assertFalse(available);
    }
}
