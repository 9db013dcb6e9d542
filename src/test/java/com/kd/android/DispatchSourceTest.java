/*
 * Robolectric tests of three event sources that the engine polls. Each test builds a source on the
 * test application, raises events through Robolectric's shadows or the application's callbacks,
 * and reads everything queued with drain. It then cancels the source, raises more events and
 * checks that nothing more is queued. drain joins the popped values into one space-separated
 * string, so a single assertion checks both the values and their order.
 */
package com.kd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DispatchSourceTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the engine reads, in order, until the source has nothing more. */
    private static String drain(KDNativeDispatchSource source)
    {
        StringBuilder read = new StringBuilder();
        // PopData gives null once the queue is empty, which ends the loop; a source with nothing
        // queued yields "" after the trim.
        for (Long value = source.PopData(); value != null; value = source.PopData())
            read.append(value).append(' ');
        return read.toString().trim();
    }

    private static void idle(long millis)
    {
        // Advances the main looper's clock and runs whatever falls due in that time, which is how
        // choreographer frame callbacks get delivered here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void framesCountUpUntilCancelled()
    {
        // Paused, the choreographer gives a frame each 16 ms of the looper's clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        FrameCallbackSource source = new FrameCallbackSource(app);
        // No looper time has passed yet, so no frame has arrived and the source starts empty.
        assertNull(source.PopData());
        for (int i = 0; i < 3; i++)
            idle(16);
        // Three 16 ms steps at a 16 ms frame delay give three frames, numbered upward from 1.
        assertEquals("1 2 3", drain(source));

        source.Cancel();
        // Still registered, the source would receive several more frames in 100 ms, so null here
        // shows that Cancel unhooked it from the choreographer.
        idle(100);
        assertNull(source.PopData());
    }

    @Test
    public void memoryPressurePushesLevelsUntilCancelled()
    {
        MemoryPressureSource source = new MemoryPressureSource(app);
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        // Five callbacks yield eight values, so the expected string pins the exact values and
        // their order for this sequence of low-memory and trim levels.
        assertEquals("0 4 0 4 0 4 0 2", drain(source));

        source.Cancel();
        app.onLowMemory();
        // A callback after Cancel adds nothing, so the source is no longer registered with the
        // application.
        assertNull(source.PopData());
    }

    private void connect(NetworkInfo info)
    {
        // Sets the network that ConnectivityManager reports, broadcasts the change and idles the
        // main looper, so the source's receiver has run before connect returns.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkStatePushesOnConnectivityBroadcastsUntilCancelled()
    {
        NetworkStateSource source = new NetworkStateSource(app);
        connect(null);
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // No network, connected Wi-Fi, connected mobile and disconnected Wi-Fi give 1, 4, 8 and 1,
        // so a network that is not connected reads the same as no network.
        assertEquals("1 4 8 1", drain(source));

        source.Cancel();
        // A second Cancel must not throw.
        source.Cancel();
        connect(null);
        assertNull(source.PopData());
    }
}
