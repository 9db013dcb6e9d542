/*
 * Drives one whole session against KDNativeActivity and prints the results instead of asserting
 * them. It starts the activity and reads one network state. It then looks up a product and
 * restores purchases through the Huawei KDStore, registers with ADM and subscribes to a topic, and
 * finally dismisses the splash. Results of asynchronous calls land in AtomicReferences that
 * callbacks set, and awaitMain waits on them by pumping the main looper.
 */
package com.kd.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.amazon.A3L.messaging.ADM.topicsubscription.ADMTopicSubscriber;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.g5e.huawei.KDStore;
import com.google.android.gms.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the host's part (Android's is Robolectric's, the engine's is this code) and prints what
 * comes back. Run with the README's example command; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean splashShown()
    {
        // Any ImageView among all window root views counts as the splash, the same rule
        // SplashActivityTest uses.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews())
            if (view instanceof ImageView)
                return true;
        return false;
    }

    /** Idles the main looper, where results arrive, until there is one. */
    private static <T> T awaitMain(AtomicReference<T> result) throws InterruptedException
    {
        // At most 2000 rounds of one idle and a 5 ms sleep, roughly ten seconds, after which
        // whatever is in result is returned, possibly null.
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void run() throws Exception
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        System.out.println("splash shown: " + splashShown());

        NetworkStateSource network = new NetworkStateSource(activity);
        // The broadcast must be sent and the looper idled before PopData, or the receiver has not
        // yet pushed a value.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        System.out.println("network state read by the engine: " + network.PopData());
        network.Cancel();

        // The catalog that the IapClient answers with: one consumable and one non-consumable
        // product.
        IapClient.setCatalog(
                new ProductInfo("coins", IapClient.PriceType.IN_APP_CONSUMABLE, "Coins", "A bag of coins", "$0.99", "USD"),
                new ProductInfo("noads", IapClient.PriceType.IN_APP_NONCONSUMABLE, "No ads", "Removes ads", "$2.99", "USD"));
        AtomicReference<KDNativeStore.Request> restored = new AtomicReference<>();
        KDStore store = new KDStore(new KDNativeStore.Context() {
            @Override public KDNativeContext getNative() { return activity.getNative(); }
            @Override public JSONObject getConfig() { return new JSONObject(); }
            // Returning the key itself means any localized text the store asks for prints as its
            // key.
            @Override public String getString(String key) { return key; }
            @Override public void onRequestStateChanged(KDNativeStore.Request request)
            {
                System.out.println("store request " + request.GetProductID() + " is now in state " + request.GetState());
                // Only the request with a null product id, which this run takes to be the restore,
                // fills restored and so ends the wait below.
                if (request.GetProductID() == null)
                    restored.set(request);
            }
        });
        KDNativeStore.Product product = null;
        // GetProduct throws KDNativeError until it can answer, so every failure idles the main
        // looper before the next try, letting pending work run.
        while (product == null) {
            try {
                product = store.GetProduct("coins");
            } catch (KDNativeError e) {
                System.out.println("GetProduct: error " + e.getError() + ", asking again");
                idle();
            }
        }
        System.out.println("product: " + product.GetLocalizedTitle() + " for " + product.GetLocalizedPrice());
        store.RestorePurchases();
        System.out.println("restore ended in state " + awaitMain(restored).GetState());

        AtomicReference<String> regId = new AtomicReference<>();
        // The callback stores the registration id that the response carries, and awaitMain then
        // waits for it.
        new DeviceRegistrar().startDeviceRegistration(activity, response -> regId.set(response.getRegId()), "ADM_PLATFORM");
        System.out.println("ADM registration id: " + awaitMain(regId));
        Task<Void> topic = new ADMTopicSubscriber().subscribeToTopic(activity, "news");
        AtomicReference<Boolean> subscribed = new AtomicReference<>();
        // Records whether the subscription task succeeded; awaitMain returns once the listener has
        // run.
        topic.addOnCompleteListener(task -> subscribed.set(task.isSuccessful()));
        System.out.println("subscribed to topic 'news': " + awaitMain(subscribed));

        activity.dismissSplash();
        // One second of looper time lets the fade-out finish and the splash window be removed, so
        // splashShown should print false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("splash shown after dismissSplash: " + splashShown());
    }
}
