/*
 * Drives KDStore through the KDNativeStore contract inside a Robolectric activity with a preset
 * product catalog, and checks what the engine side observes. Engine records each state change as
 * the product id and the state, so a whole sequence is compared as one string. The store finishes
 * its work on the main looper, so tests call idle between a request and reading its outcome.
 * getProduct repeats GetProduct while it reports error 5. buy reads the pay screen the store
 * started for a result and feeds back a chosen result code, with or without a successful payment
 * arranged first.
 */
package com.g5e.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.kd.android.KDNativeActivity;
import com.kd.android.KDNativeContext;
import com.kd.android.KDNativeError;
import com.kd.android.KDNativeStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KDStoreTest
{
    /** The engine's side: its config and strings, and the state changes that it is told. */
    static class Engine implements KDNativeStore.Context
    {
        final KDNativeContext nativeContext;
        final JSONObject config;
        final List<String> changes = new ArrayList<>();

        Engine(KDNativeActivity activity, JSONObject config)
        {
            this.nativeContext = activity.getNative();
            this.config = config;
        }

        @Override public KDNativeContext getNative() { return nativeContext; }
        @Override public JSONObject getConfig() { return config; }
        /**
         * Prefixing the key lets tests see which string key the store asked for, as in
         * text:purchase_canceled.
         */
        @Override public String getString(String key) { return "text:" + key; }
        @Override public void onRequestStateChanged(KDNativeStore.Request request)
        {
            // A restore's own request has no product id, which is why it appears as null 2 or null
            // 1.
            changes.add(request.GetProductID() + " " + request.GetState());
        }
    }

    private KDNativeActivity activity;
    private Engine engine;
    private KDStore store;

    @Before
    public void openStore() throws Exception
    {
        // Three products, one of each price type. Their ids end in the substrings that the config
        // below maps to subscription and non-consumable.
        IapClient.setCatalog(
                new ProductInfo("coins", IapClient.PriceType.IN_APP_CONSUMABLE, "Coins", "A bag of coins", "$0.99", "USD"),
                new ProductInfo("noads.nc", IapClient.PriceType.IN_APP_NONCONSUMABLE, "No ads", "Removes ads", "$2.99", "USD"),
                new ProductInfo("vip.sub", IapClient.PriceType.IN_APP_SUBSCRIPTION, "VIP", "Monthly VIP", "$4.99", "USD"));
        activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        // STORE_ID feeds the app link checked in the first test. SUBSCRIPTIONS and NONCONSUMABLES
        // are matched against product ids to choose the price type.
        engine = new Engine(activity, new JSONObject("{STORE_ID:'104', SUBSCRIPTIONS:'.sub', NONCONSUMABLES:'.nc'}"));
        store = new KDStore(engine);
        // Lets any work the store queued when it was created finish before a test starts.
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int errorOf(Runnable call)
    {
        try {
            call.run();
        } catch (KDNativeError e) {
            return e.getError();
        }
        // Reached only when the call returned normally, which counts as a failure here.
        throw new AssertionError("no KDNativeError");
    }

    /** As the engine does: asks again while the store says 5, try again. */
    private static KDNativeStore.Product getProduct(KDStore store, String productId)
    {
        // Five attempts, each followed by an idle, limit the wait. Any code other than 5 fails at
        // once.
        for (int i = 0; i < 5; i++) {
            try {
                return store.GetProduct(productId);
            } catch (KDNativeError e) {
                assertEquals(5, e.getError());
                idle();
            }
        }
        throw new AssertionError("product never loaded");
    }

    /** Begins a purchase and ends its pay screen with the given result. */
    private KDNativeStore.Request buy(String productId, boolean paid, int resultCode)
    {
        KDNativeStore.Request request = store.BeginPurchase(getProduct(store, productId));
        idle();
        // The store must have started the pay screen for a result. Taking it also removes it from
        // the shadow's queue, so each buy sees its own screen.
        ShadowActivity.IntentForResult payScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IapClient.ACTION_PAY, payScreen.intent.getAction());
        if (paid)
            IapClient.setNextPaymentSucceeds();
        // Delivering the result runs KDNativeActivity.onActivityResult, which hands it to every
        // OnResultListener, the store's included.
        shadowOf(activity).receiveResult(payScreen.intent, resultCode, new Intent());
        return request;
    }

    @Test
    public void setupGivesTitleLinkAndNoReview()
    {
        assertEquals("HUAWEI AppGallery", store.GetTitle());
        assertEquals("https://appgallery.cloud.huawei.com/ag/n/app/C104", store.GetAppLink());
        // RequestReview must throw code 31 rather than return.
        assertEquals(31, errorOf(store::RequestReview));
    }

    @Test
    public void unfinishedPurchaseIsConsumedWhenStoreStarts()
    {
        KDNativeStore.Request request = buy("coins", true, Activity.RESULT_OK);
        // Closed before the consumption: the receipt stays unfinished.
        store.Close();
        store.FinishPurchase(request, true);
        // The unfinished set lives in SharedPreferences named after the store class, keyed by
        // receipt, so it outlives this store.
        SharedPreferences unfinished = activity.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0);
        assertTrue(unfinished.contains(request.GetReceipt()));

        KDNativeActivity next = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        Engine nextEngine = new Engine(next, null);
        // A new store on a new activity, with no config, must consume the saved receipt at startup
        // and report the purchase as state 0.
        KDStore nextStore = new KDStore(nextEngine);
        idle();
        assertTrue(unfinished.getAll().isEmpty());
        assertEquals("[coins 0]", nextEngine.changes.toString());

        // After consumption, a restore finds nothing owned and reports only its own request as
        // restored.
        nextStore.RestorePurchases();
        idle();
        assertEquals("[coins 0, null 2]", nextEngine.changes.toString());
    }

    @Test
    public void productLoadsThenGivesDetails()
    {
        // The first request only starts loading, hence error 5.
        assertEquals(5, errorOf(() -> store.GetProduct("coins")));
        KDNativeStore.Product product = getProduct(store, "coins");
        assertEquals("coins", product.GetID());
        assertEquals("Coins", product.GetLocalizedTitle());
        assertEquals("A bag of coins", product.GetLocalizedDescription());
        assertEquals("$0.99", product.GetLocalizedPrice());
        assertEquals("USD", product.GetCurrencyCode());
    }

    @Test
    public void productIdsPickPriceTypeAndUnknownOnesAreInvalid()
    {
        assertEquals("VIP", getProduct(store, "vip.sub").GetLocalizedTitle());
        assertEquals("No ads", getProduct(store, "noads.nc").GetLocalizedTitle());

        // An unknown id first gives 5 while it loads, then 24 once the lookup has finished and
        // found nothing.
        assertEquals(5, errorOf(() -> store.GetProduct("unknown")));
        idle();
        assertEquals(24, errorOf(() -> store.GetProduct("unknown")));

        // Without the substrings every product is asked for as a consumable.
        KDStore plain = new KDStore(new Engine(activity, null));
        // With no config, vip.sub is looked up as a consumable, which the catalog does not list it
        // as, so it also ends as 24.
        assertEquals(5, errorOf(() -> plain.GetProduct("vip.sub")));
        idle();
        assertEquals(24, errorOf(() -> plain.GetProduct("vip.sub")));
    }

    @Test
    public void unpaidPurchaseIsCancelled()
    {
        KDNativeStore.Request request = buy("coins", false, Activity.RESULT_OK);
        // Payment was not arranged, so a RESULT_OK screen still ends as cancelled, with no
        // receipt.
        assertEquals(3, request.GetState());
        assertEquals("text:purchase_canceled", request.GetLocalizedError());
        assertNull(request.GetReceipt());
        assertEquals("[coins 3]", engine.changes.toString());
    }

    @Test
    public void paidPurchaseIsFinishedAndConsumed() throws Exception
    {
        KDNativeStore.Request request = buy("coins", true, Activity.RESULT_OK);
        assertEquals(0, request.GetState());
        assertEquals("[coins 0]", engine.changes.toString());
        // The receipt is JSON, and its orderId must match GetOrderID.
        JSONObject receipt = new JSONObject(request.GetReceipt());
        assertEquals("coins", receipt.getString("productId"));
        assertEquals(receipt.getString("orderId"), request.GetOrderID());

        store.FinishPurchase(request, true);
        SharedPreferences unfinished = activity.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0);
        // FinishPurchase records the receipt before consuming it. The record is removed only after
        // the looper has run the consumption.
        assertTrue(unfinished.contains(request.GetReceipt()));
        idle();
        assertTrue(unfinished.getAll().isEmpty());

        store.RestorePurchases();
        idle();
        // The consumed purchase is no longer owned, so only the restore request itself appears.
        assertEquals("[coins 0, null 2]", engine.changes.toString());
    }

    @Test
    public void failedPayScreenAndUnsuccessfulFinish()
    {
        KDNativeStore.Request failed = buy("coins", false, Activity.RESULT_CANCELED);
        // RESULT_CANCELED from the pay screen gives state 1 with a generic message, unlike the
        // unpaid RESULT_OK case.
        assertEquals(1, failed.GetState());
        assertEquals("Unknown error", failed.GetLocalizedError());

        KDNativeStore.Request paid = buy("coins", true, Activity.RESULT_OK);
        // Finishing with false leaves no unfinished record, and the purchase stays owned, so the
        // restore below reports it as coins 2.
        store.FinishPurchase(paid, false);
        idle();
        assertTrue(activity.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0).getAll().isEmpty());
        store.RestorePurchases();
        idle();
        assertEquals("[coins 1, coins 0, coins 2, null 2]", engine.changes.toString());
    }

    @Test
    public void restoreReportsEachOwnedPurchaseThenTheRequest()
    {
        // Three consumables are bought and never finished, plus one product of each other type, so
        // all five are still owned.
        for (int i = 0; i < 3; i++)
            buy("coins", true, Activity.RESULT_OK);
        buy("noads.nc", true, Activity.RESULT_OK);
        buy("vip.sub", true, Activity.RESULT_OK);
        engine.changes.clear();

        KDNativeStore.Request request = store.RestorePurchases();
        assertEquals(-1, request.GetState());
        idle();
        // Each owned purchase is reported once, in purchase order, before the request itself turns
        // to state 2.
        assertEquals("[coins 2, coins 2, coins 2, noads.nc 2, vip.sub 2, null 2]", engine.changes.toString());
        assertEquals(2, request.GetState());
    }

    @Test
    public void restoreFailsWhenServiceFails()
    {
        // The next service call fails with this code. The restore then fails as a whole and
        // reports no purchases.
        IapClient.setFailure(60005);
        KDNativeStore.Request request = store.RestorePurchases();
        idle();
        assertEquals(1, request.GetState());
        assertEquals("[null 1]", engine.changes.toString());
    }
}
