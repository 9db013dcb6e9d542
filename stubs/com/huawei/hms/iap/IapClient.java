/*
 * Stand-in for HMS IAP's client, which needs HMS Core and Huawei's servers: an in-memory store.
 * setCatalog opens a new store with the given products and nothing owned. Each call answers with
 * a Task whose listeners run later on the main thread. The pay screen answers cancelled (60000),
 * unless a test's own call to setNextPaymentSucceeds made the next payment succeed; a paid
 * product is owned until it is consumed.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    private static final int PRODUCT_INVALID = 60003;
    private static final int PAYMENT_CANCELED = 60000;
    private static final int NOT_OWNED = 60052;
    private static final int PAGE_SIZE = 2;

    private static final Map<String, ProductInfo> catalog = new LinkedHashMap<>();
    /** Purchase token to purchase data JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static String payingProductId;
    private static boolean nextPaymentSucceeds;
    private static int failure;

    /**
     * The activity is ignored, and every client shares one static in-memory store, unlike HMS IAP,
     * where the client works for the given activity and talks to Huawei's servers.
     */
    IapClient(Activity activity) {
    }

    public static synchronized void setCatalog(ProductInfo... products) {
        catalog.clear();
        owned.clear();
        payingProductId = null;
        nextPaymentSucceeds = false;
        failure = 0;
        for (ProductInfo product : products) {
            catalog.put(product.getProductId(), product);
        }
    }

    /** For tests only: the next pay screen ends in a payment. */
    public static synchronized void setNextPaymentSucceeds() {
        nextPaymentSucceeds = true;
    }

    /** For tests only: every later call fails with this status code; 0 ends the failure. */
    public static synchronized void setFailure(int statusCode) {
        failure = statusCode;
    }

    private static <T> Task<T> answer(T result, int statusCode) {
        if (failure != 0) {
            statusCode = failure;
        }
        return statusCode == 0 ? new Task<>(result, null) : new Task<>(null, new IapApiException(statusCode));
    }

    /** Product ids are per price type: asked for as another type, a product is not found. */
    private static ProductInfo findProduct(String productId, int priceType) {
        ProductInfo product = catalog.get(productId);
        return product != null && product.getPriceType() == priceType ? product : null;
    }

    /**
     * This always answers ready unless setFailure set a code. HMS IAP instead fails here when, for
     * example, the user is not signed in with a Huawei ID.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return answer(new IsEnvReadyResult(), 0);
    }

    /**
     * The request is ignored, and the answer always says that neither the user nor the APK is in
     * the sandbox. HMS IAP checks the signed-in account and the installed APK.
     */
    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        return answer(new IsSandboxActivatedResult(false, false, "success"), 0);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        synchronized (IapClient.class) {
            List<ProductInfo> found = new ArrayList<>();
            for (String productId : req.getProductIds()) {
                ProductInfo product = findProduct(productId, req.getPriceType());
                if (product == null) {
                    return answer(null, PRODUCT_INVALID);
                }
                found.add(product);
            }
            return answer(new ProductInfoResult(found), 0);
        }
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapClient.class) {
            ProductInfo product = findProduct(req.getProductId(), req.getPriceType());
            if (product == null) {
                return answer(null, PRODUCT_INVALID);
            }
            payingProductId = product.getProductId();
            Intent pay = new Intent(ACTION_PAY).putExtra("productId", payingProductId);
            return answer(new PurchaseIntentResult(new Status(pay)), 0);
        }
    }

    /**
     * The data intent is ignored. The outcome comes only from the state that createPurchaseIntent
     * and setNextPaymentSucceeds left behind, whereas HMS IAP reads it from the intent the pay
     * screen returned.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        synchronized (IapClient.class) {
            ProductInfo product = payingProductId == null ? null : catalog.get(payingProductId);
            boolean paid = nextPaymentSucceeds && product != null;
            payingProductId = null;
            nextPaymentSucceeds = false;
            if (!paid) {
                return new PurchaseResultInfo(PAYMENT_CANCELED, null);
            }
            String token = UUID.randomUUID().toString();
            try {
                String purchaseData = new JSONObject()
                        .put("productId", product.getProductId())
                        .put("orderId", "order." + UUID.randomUUID())
                        .put("purchaseToken", token)
                        .put("kind", product.getPriceType())
                        .toString();
                owned.put(token, purchaseData);
                return new PurchaseResultInfo(0, purchaseData);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Pages of PAGE_SIZE purchases; the continuation token is the index of the next page. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (IapClient.class) {
            List<String> ofType = new ArrayList<>();
            try {
                for (String purchaseData : owned.values()) {
                    if (new InAppPurchaseData(purchaseData).getKind() == req.getPriceType()) {
                        ofType.add(purchaseData);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            int from = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
            int to = Math.min(from + PAGE_SIZE, ofType.size());
            String next = to < ofType.size() ? String.valueOf(to) : null;
            return answer(new OwnedPurchasesResult(new ArrayList<>(ofType.subList(from, to)), next), 0);
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            if (failure == 0 && owned.remove(req.getPurchaseToken()) == null) {
                return answer(null, NOT_OWNED);
            }
            return answer(new ConsumeOwnedPurchaseResult(), 0);
        }
    }
}
