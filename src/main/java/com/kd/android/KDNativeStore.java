/*
 * Declares the contract between the engine and a store provider. The engine supplies a Context
 * with its native activity, config and strings, and it calls Provider methods that return Product
 * and Request objects. The provider reports progress by calling onRequestStateChanged with a
 * Request whose GetState has changed.
 */
package com.kd.android;

import org.json.JSONObject;

/** The engine's store interface: a provider implements it, the engine calls it. */
/** @exclude */
public abstract class KDNativeStore
{
    /**
     * Implemented by the engine and handed to the provider.
     */
    public interface Context
    {
        KDNativeContext getNative();
        /**
         * Provider settings as JSON. The tests pass null when there are no settings.
         */
        JSONObject getConfig();
        String getString(String key);
        void onRequestStateChanged(Request request);
    }

    public interface Provider
    {
        Request BeginPurchase(Product product);
        void Close();
        void FinishPurchase(Request request, boolean success);
        String GetAppLink();
        Product GetProduct(String productId);
        String GetTitle();
        void RequestReview();
        Request RestorePurchases();
    }

    public abstract static class Product
    {
        public abstract String GetCurrencyCode();
        public abstract String GetID();
        public abstract String GetIconURL();
        public abstract String GetLocalizedDescription();
        public abstract String GetLocalizedPrice();
        public abstract String GetLocalizedTitle();
        public abstract Object GetNativeObject();
        public abstract int GetRewardAmount();
    }

    /**
     * States: -1 pending, 0 purchased, 1 failed, 2 restored, 3 cancelled.
     */
    public abstract static class Request
    {
        public abstract String GetLocalizedError();
        public abstract Object GetNativeObject();
        public abstract String GetOrderID();
        public abstract String GetProductID();
        public abstract String GetReceipt();
        /**
         * One of the values listed above. In the tests it is -1 right after RestorePurchases
         * returns, and 2 once the main looper has run.
         */
        public abstract int GetState();
    }
}
