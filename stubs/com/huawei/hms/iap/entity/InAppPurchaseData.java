/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): a purchase, read from its purchase data JSON. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads four fields only, unlike HMS, which also gives purchase state.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getOrderID() {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public int getKind() {
        return json.optInt("kind");
    }
}
