/*
 * Implements the engine's native store provider on top of Huawei in-app purchases. Product details
 * are fetched asynchronously and cached. Purchases open the payment screen and are resolved in
 * onActivityResult. Restores page through owned purchases of every price type. Finished purchases
 * are consumed. Every IAP call returns a Task whose success and failure listeners report back by
 * updating a PurchaseRequest and calling onRequestStateChanged on the store context. Receipts of
 * purchases that are finished but not yet consumed are kept in shared preferences, so consumption
 * survives restarts. Activity request codes cycle within a fixed range so payment results can be
 * routed back to their request.
 */
package com.g5e.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kd.android.KDNativeContext;
import com.kd.android.KDNativeError;
import com.kd.android.KDNativeStore;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnResultListener
{
    /**
     * Payment activities are started with request codes in [FIRST, LAST). onActivityResult ignores
     * codes outside that range, so results of other activities on the same listener list are left
     * alone.
     */
    private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
    private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;
    /**
     * Starts at LAST so that the first generateRequestId call wraps to FIRST. Being static, the
     * sequence is shared by all instances.
     */
    private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
    private static final String TAG = "KDStore[Huawei]";

    /**
     * Adapts a fetched ProductInfo to the engine's product interface. The icon URL is always null
     * and the reward amount is always 0.
     */
    static class ProductWrapper extends KDNativeStore.Product
    {
        final ProductInfo productInfo;

        ProductWrapper(ProductInfo info)
        {
            productInfo = info;
        }

        @Override
        public String GetCurrencyCode()
        {
            return productInfo.getCurrency();
        }

        @Override
        public String GetID()
        {
            return productInfo.getProductId();
        }

        @Override
        public String GetIconURL()
        {
            return null;
        }

        @Override
        public String GetLocalizedDescription()
        {
            return productInfo.getProductDesc();
        }

        @Override
        public String GetLocalizedPrice()
        {
            return productInfo.getPrice();
        }

        @Override
        public String GetLocalizedTitle()
        {
            return productInfo.getProductName();
        }

        @Override
        public Object GetNativeObject()
        {
            return productInfo;
        }

        @Override
        public int GetRewardAmount()
        {
            return 0;
        }
    }

    /**
     * The state follows the values this file sets: -1 while pending, 0 purchased, 1 failed, 2
     * restored and 3 canceled.
     */
    static class PurchaseRequest extends KDNativeStore.Request
    {
        final String productId;
        private int state;
        private String receipt;
        private InAppPurchaseData purchaseData;
        private String localizedError;

        /**
         * Keeps the raw receipt string and parses it into purchaseData. A parse failure leaves
         * purchaseData null and sets state 1 with a generic message.
         */
        private void setReceipt(String data)
        {
            receipt = data;
            try
            {
                purchaseData = new InAppPurchaseData(receipt);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                setResult(1, "Unknown error");
            }
        }

        final void setResult(int state, String localizedError)
        {
            this.state = state;
            this.localizedError = localizedError;
        }

        PurchaseRequest(String productId)
        {
            state = -1;
            receipt = null;
            purchaseData = null;
            localizedError = null;
            this.productId = productId;
        }

        @Override
        public String GetLocalizedError()
        {
            return localizedError;
        }

        @Override
        public Object GetNativeObject()
        {
            return purchaseData;
        }

        /**
         * Dereferences purchaseData, so it needs a receipt that parsed successfully.
         */
        @Override
        public String GetOrderID()
        {
            return purchaseData.getOrderID();
        }

        @Override
        public String GetProductID()
        {
            return productId;
        }

        @Override
        public String GetReceipt()
        {
            // Receipt is only available for completed (0) or restored (2) requests
            if (state == 0 || state == 2)
                return receipt;
            return null;
        }

        @Override
        public int GetState()
        {
            return state;
        }
    }

    /**
     * Keys are the receipt strings of purchases the game has finished but whose consumption is not
     * yet confirmed. The stored boolean value is never read.
     */
    private final SharedPreferences m_UnfinishedPurchases;
    private IapClient m_IapClient;
    private String m_NonconsumablesSubstring;
    private String m_SubscriptionsSubstring;
    private String m_StoreID;
    /**
     * Holds product ids whose details were requested. A null value means the request is still in
     * flight. A non-null value holds details waiting for GetProduct to move them into m_Products.
     */
    private final Map<String, ProductInfo> m_ProductRequests;
    /**
     * A null value marks a product id the store reported as unusable, which GetProduct turns into
     * error 24.
     */
    private final Map<String, ProductWrapper> m_Products;
    /**
     * Maps activity request codes to the request they belong to. BeginPurchase and
     * RestorePurchases add the entries.
     */
    private final Map<Integer, PurchaseRequest> m_Requests;
    private final KDNativeStore.Context m_Context;

    public KDStore(KDNativeStore.Context context)
    {
        m_NonconsumablesSubstring = null;
        m_SubscriptionsSubstring = null;
        m_StoreID = "";
        m_ProductRequests = new HashMap<String, ProductInfo>();
        m_Products = new HashMap<String, ProductWrapper>();
        m_Requests = new HashMap<Integer, PurchaseRequest>();
        m_Context = context;
        // Registering as a result listener is what lets onActivityResult receive the payment
        // screen's outcome.
        m_Context.getNative().onResultListeners.add(this);
        m_UnfinishedPurchases = m_Context.getNative().getActivity().getSharedPreferences(getClass().getName() + ".unfinished", Activity.MODE_PRIVATE);
        m_IapClient = Iap.getIapClient(m_Context.getNative().getActivity());
        JSONObject config = m_Context.getConfig();
        if (config != null)
        {
            // Missing config keys leave the substrings null, and GetProductType then treats every
            // product as consumable.
            m_StoreID = config.optString("STORE_ID", "");
            m_SubscriptionsSubstring = config.optString("SUBSCRIPTIONS", null);
            m_NonconsumablesSubstring = config.optString("NONCONSUMABLES", null);
        }
        // Only logs environment and sandbox status; the calls that follow do not wait for it.
        CheckEnvironment();
        // Retry consuming purchases that were finished but not yet consumed
        for (String receipt : m_UnfinishedPurchases.getAll().keySet())
            try
            {
                // Each stored receipt is reported to the context again as a completed request
                // (state 0) while consumption is retried. A receipt that cannot be parsed is
                // dropped from storage so it is not retried on every start.
                PurchaseRequest request = new PurchaseRequest(new InAppPurchaseData(receipt).getProductId());
                request.setReceipt(receipt);
                request.setResult(0, null);
                ConsumeProduct(request);
                m_Context.onRequestStateChanged(request);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                m_UnfinishedPurchases.edit().remove(receipt).commit();
            }
    }

    private static OwnedPurchasesReq createOwnedPurchasesReq(String continuationToken, int priceType)
    {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        return req;
    }

    /**
     * A receipt that fails to parse is only logged, which leaves the request without a purchase
     * token.
     */
    private static ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String receipt)
    {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try
        {
            req.setPurchaseToken(new InAppPurchaseData(receipt).getPurchaseToken());
        }
        catch (Throwable t)
        {
            Log.e("IAP", "createConsumeOwnedPurchaseReq exception: " + t.getLocalizedMessage());
        }
        return req;
    }

    private void CheckEnvironment()
    {
        // The sandbox check runs only after the environment reports ready.
        m_IapClient.isEnvReady().addOnSuccessListener(
                this::onEnvironmentReady)
            .addOnFailureListener(KDStore::onEnvironmentError);
    }

    private void CheckSandbox()
    {
        m_IapClient.isSandboxActivated(new IsSandboxActivatedReq())
            .addOnSuccessListener(KDStore::onSandboxResult)
            .addOnFailureListener(KDStore::onSandboxError);
    }

    /**
     * Does nothing once Close has cleared the client. The outcome arrives through onConsumeSuccess
     * or onConsumeFailure.
     */
    private void ConsumeProduct(PurchaseRequest request)
    {
        if (m_IapClient == null)
            return;
        Task<ConsumeOwnedPurchaseResult> task = m_IapClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(request.GetReceipt()));
        task.addOnSuccessListener(result -> onConsumeSuccess(request, result));
        task.addOnFailureListener(e -> onConsumeFailure(request, e));
    }

    /**
     * Classifies by substring match, checking subscriptions first. With SUBSCRIPTIONS "sub" and
     * NONCONSUMABLES "pack", the id "pack_sub" is a subscription, "pack_1" is non-consumable and
     * "gems" is consumable. Empty substrings are skipped because every id contains the empty
     * string.
     */
    private int GetProductType(String productId)
    {
        if (m_SubscriptionsSubstring != null && !m_SubscriptionsSubstring.isEmpty() && productId.contains(m_SubscriptionsSubstring))
            return IapClient.PriceType.IN_APP_SUBSCRIPTION;
        if (m_NonconsumablesSubstring != null && !m_NonconsumablesSubstring.isEmpty() && productId.contains(m_NonconsumablesSubstring))
            return IapClient.PriceType.IN_APP_NONCONSUMABLE;
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    /**
     * Turns an IAP return code into the error text for the request. Common codes use localized
     * strings from the context; the rest use fixed English text.
     */
    private String GetResultDesc(int returnCode)
    {
        switch (returnCode)
        {
            case 0:
                return "";
            case -1:
            case 60001:
                return m_Context.getString("purchase_error");
            case 60000:
                return m_Context.getString("purchase_canceled");
            case 60002:
                return "[DEV] IAP_NOT_ACTIVATED";
            case 60003:
            case 60006:
                return m_Context.getString("purchase_invalid");
            case 60005:
                return m_Context.getString("service_offline");
            case 60007:
                return m_Context.getString("service_unavailable");
            case 60050:
            case 60054:
            case 60055:
                return m_Context.getString("purchase_denied");
            case 60051:
                return "Failure to purchase since item is already owned";
            case 60052:
                return "Failure to consume since item is not owned";
            case 60053:
                return "Failure to consume since item is consumed";
            default:
                return "Unknown error: " + returnCode;
        }
    }

    private void RequestProductDetails(String productId)
    {
        Task<ProductInfoResult> task = m_IapClient.obtainProductInfo(createProductInfoReq(productId));
        task.addOnSuccessListener(result -> onProductDetailsSuccess(productId, result));
        task.addOnFailureListener(e -> onProductDetailsFailure(productId, e));
    }

    /**
     * The request code travels with the purchase intent so the payment activity's result can be
     * matched back to its request in onActivityResult.
     */
    private void StartPaymentActivity(int requestCode, String productId)
    {
        Task<PurchaseIntentResult> task = m_IapClient.createPurchaseIntent(createPurchaseIntentReq(productId));
        task.addOnSuccessListener(result -> onPaymentIntentSuccess(requestCode, result));
        task.addOnFailureListener(KDStore::onPaymentIntentFailure);
    }

    private ProductInfoReq createProductInfoReq(String productId)
    {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(GetProductType(productId));
        req.setProductIds(productIds);
        return req;
    }

    private PurchaseIntentReq createPurchaseIntentReq(String productId)
    {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(GetProductType(productId));
        return req;
    }

    /**
     * Cycles through FIRST to LAST-1. The first call moves 3333 to 3334, which wraps to 2222, and
     * after 3332 the next step reaches 3333 and wraps again. After 1111 calls a code is reused,
     * and the newer request replaces the older one in m_Requests.
     */
    private static int generateRequestId()
    {
        m_RequestSerialNo++;
        if (m_RequestSerialNo >= ACTIVITY_REQUEST_CODE_LAST)
            m_RequestSerialNo = ACTIVITY_REQUEST_CODE_FIRST;
        return m_RequestSerialNo;
    }

    /**
     * Returns the pending request at once. Its state changes when onActivityResult handles the
     * payment screen's result.
     */
    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product)
    {
        PurchaseRequest request = new PurchaseRequest(product.GetID());
        int requestCode = generateRequestId();
        m_Requests.put(requestCode, request);
        StartPaymentActivity(requestCode, product.GetID());
        return request;
    }

    @Override
    public void Close()
    {
        m_IapClient = null;
    }

    @Override
    public void FinishPurchase(KDNativeStore.Request request, boolean success)
    {
        // The cast requires a request created by this class. Receipts exist only for states 0 and
        // 2, so failed or pending requests are ignored.
        PurchaseRequest purchaseRequest = (PurchaseRequest) request;
        String receipt = purchaseRequest.GetReceipt();
        if (success && receipt != null)
        {
            // The receipt is stored before consuming so that, if the app stops first, the
            // constructor retries the consumption on the next start.
            m_UnfinishedPurchases.edit().putBoolean(purchaseRequest.GetReceipt(), true).commit();
            ConsumeProduct(purchaseRequest);
        }
    }

    /**
     * Appends STORE_ID, which stays empty when the config lacks it.
     */
    @Override
    public String GetAppLink()
    {
        return "https://appgallery.cloud.huawei.com/ag/n/app/C" + m_StoreID;
    }

    /**
     * Meant to be polled. The first call starts a details request and throws error 5, and calls
     * keep throwing 5 while it is in flight. Once details arrive, the next call moves them into
     * m_Products but still throws 5, and later calls return the wrapper. If the fetch fails
     * without an invalid mark, the entry is removed and the next call starts a new request.
     */
    @Override
    public KDNativeStore.Product GetProduct(String productId)
    {
        if (!m_Products.containsKey(productId))
        {
            ProductInfo info = m_ProductRequests.get(productId);
            if (info == null)
            {
                if (!m_ProductRequests.containsKey(productId))
                {
                    m_ProductRequests.put(productId, null);
                    RequestProductDetails(productId);
                }
            }
            else
            {
                m_ProductRequests.remove(productId);
                m_Products.put(productId, new ProductWrapper(info));
            }
            throw new KDNativeError(5);
        }
        ProductWrapper wrapper = m_Products.get(productId);
        // A null entry is stored by onProductDetailsFailure for the codes that mark a product
        // invalid.
        if (wrapper == null)
            throw new KDNativeError(24);
        else
            return wrapper;
    }

    @Override
    public String GetTitle()
    {
        return "HUAWEI AppGallery";
    }

    @Override
    public void RequestReview()
    {
        throw new KDNativeError(31);
    }

    /**
     * Starts with consumables and walks through every price type. Each owned purchase is reported
     * as its own restored request, and the returned request reaches state 2 once all pages are
     * done.
     */
    @Override
    public KDNativeStore.Request RestorePurchases()
    {
        int requestCode = generateRequestId();
        // The aggregate restore request carries no product id.
        PurchaseRequest request = new PurchaseRequest(null);
        m_Requests.put(requestCode, request);
        QueryProducts(request);
        return request;
    }

    private void QueryProducts(PurchaseRequest request)
    {
        QueryProducts(request, IapClient.PriceType.IN_APP_CONSUMABLE, null);
    }

    private void QueryProducts(PurchaseRequest request, int priceType, String continuationToken)
    {
        // A null continuation token asks for the first page.
        Task<OwnedPurchasesResult> task = m_IapClient.obtainOwnedPurchases(createOwnedPurchasesReq(continuationToken, priceType));
        task.addOnSuccessListener(new QueryProductsSuccessListener(this, request, priceType));
        task.addOnFailureListener(e -> onQueryProductsFailure(request, e));
    }

    private void onEnvironmentReady(IsEnvReadyResult result)
    {
        Log.i(TAG, "Environment ready");
        CheckSandbox();
    }

    private static void onEnvironmentError(Exception e)
    {
        Log.e(TAG, "Environment error");
    }

    private static void onSandboxResult(IsSandboxActivatedResult result)
    {
        Log.i(TAG, result.getIsSandboxUser() || result.getIsSandboxApk() ? "Sandbox active" : "Sandbox is not active");
        Log.i(TAG, "Sandbox: " + result.getErrMsg());
    }

    private static void onSandboxError(Exception e)
    {
        Log.e(TAG, "CheckSandbox error: " + e.getLocalizedMessage());
    }

    private void onConsumeSuccess(PurchaseRequest request, ConsumeOwnedPurchaseResult result)
    {
        m_UnfinishedPurchases.edit().remove(request.GetReceipt()).commit();
    }

    /**
     * Codes 60052 and 60053 are the "not owned" and "already consumed" cases in GetResultDesc, so
     * the stored receipt is dropped. Any other IapApiException schedules another attempt, with no
     * limit on retries. Other exception types are only logged, and the receipt stays stored until
     * the next start.
     */
    private void onConsumeFailure(PurchaseRequest request, Exception e)
    {
        Log.e(TAG, e.getMessage());
        if (!(e instanceof IapApiException))
            return;
        IapApiException iapApiException = (IapApiException) e;
        int returnCode = iapApiException.getStatusCode();
        Log.e(TAG, "consumeOwnedPurchase returnCode: " + returnCode);
        switch (returnCode)
        {
            case 60052:
            case 60053:
                m_UnfinishedPurchases.edit().remove(request.GetReceipt()).commit();
                break;
            default:
                // Retry consumption after a second
                new Handler(Looper.getMainLooper()).postDelayed(() -> ConsumeProduct(request), 1000L);
                break;
        }
    }

    /**
     * Handles one page of owned purchases for one price type.
     */
    void onQueryProductsSuccess(PurchaseRequest request, int priceType, OwnedPurchasesResult result)
    {
        String errMsg;
        if (result == null)
        {
            errMsg = "obtainOwnedPurchases: result is null";
        }
        else
        {
            List<String> purchaseDataList = result.getInAppPurchaseDataList();
            if (purchaseDataList != null)
            {
                Iterator<String> iterator = purchaseDataList.iterator();
                while (iterator.hasNext())
                {
                    String data = iterator.next();
                    try
                    {
                        InAppPurchaseData purchaseData = new InAppPurchaseData(data);
                        // Each owned purchase is reported as its own request in state 2 so the
                        // game can restore it. The first entry that cannot be parsed fails the
                        // whole restore.
                        PurchaseRequest r = new PurchaseRequest(purchaseData.getProductId());
                        r.setReceipt(data);
                        r.setResult(2, null);
                        m_Context.onRequestStateChanged(r);
                    }
                    catch (Throwable t)
                    {
                        errMsg = "obtainOwnedPurchases exception: " + t.getLocalizedMessage();
                        Log.e(TAG, errMsg);
                        request.setResult(1, "Unknown error");
                        m_Context.onRequestStateChanged(request);
                        return;
                    }
                }
                // Continue with the next page, then with the next price type
                String continuationToken = result.getContinuationToken();
                if (continuationToken != null && !continuationToken.isEmpty())
                {
                    QueryProducts(request, priceType, continuationToken);
                }
                else if (priceType != IapClient.PriceType.IN_APP_SUBSCRIPTION)
                {
                    // Relies on the price-type constants being consecutive with subscription last,
                    // so consumable, non-consumable and subscription purchases are each queried in
                    // turn.
                    QueryProducts(request, priceType + 1, null);
                }
                else
                {
                    request.setResult(2, null);
                    m_Context.onRequestStateChanged(request);
                    Log.i(TAG, "obtainOwnedPurchases: success");
                }
                return;
            }
            errMsg = "obtainOwnedPurchases: inAppPurchaseDataList is null";
        }
        Log.e(TAG, errMsg);
        request.setResult(1, "Unknown error");
        m_Context.onRequestStateChanged(request);
    }

    private void onQueryProductsFailure(PurchaseRequest request, Exception e)
    {
        Log.e(TAG, "obtainOwnedPurchases fail: " + e.getLocalizedMessage());
        request.setResult(1, "Unknown error");
        m_Context.onRequestStateChanged(request);
    }

    /**
     * An empty result removes the pending entry, so the next GetProduct call asks again. Otherwise
     * the first ProductInfo is kept for GetProduct to promote.
     */
    private void onProductDetailsSuccess(String productId, ProductInfoResult result)
    {
        if (result == null || result.getProductInfoList().isEmpty())
        {
            m_ProductRequests.remove(productId);
        }
        else
        {
            m_ProductRequests.put(productId, result.getProductInfoList().get(0));
        }
    }

    private void onProductDetailsFailure(String productId, Exception e)
    {
        Log.e(TAG, "obtainProductInfo '" + productId + "' error: " + e.getMessage());
        // Removing the pending entry lets GetProduct retry, unless the switch below marks the
        // product invalid.
        m_ProductRequests.remove(productId);
        if (!(e instanceof IapApiException))
            return;
        IapApiException iapApiException = (IapApiException) e;
        int returnCode = iapApiException.getStatusCode();
        Log.e(TAG, "obtainProductInfo returnCode: " + returnCode);
        // Mark the product as invalid for these errors
        switch (returnCode)
        {
            case 60002:
            case 60003:
            case 60007:
            case 60054:
                m_Products.put(productId, null);
                break;
        }
    }

    /**
     * The payment screen is launched from the status resolution. Other outcomes are only logged,
     * and the request's state is not changed here.
     */
    private void onPaymentIntentSuccess(int requestCode, PurchaseIntentResult result)
    {
        String errMsg;
        if (result == null)
        {
            errMsg = "createPurchaseIntent: result is null";
        }
        else
        {
            Status status = result.getStatus();
            if (status == null)
            {
                errMsg = "createPurchaseIntent: status is null";
            }
            else if (status.hasResolution())
            {
                try
                {
                    // requestCode is passed so that onActivityResult can find the request in
                    // m_Requests.
                    status.startResolutionForResult(m_Context.getNative().getActivity(), requestCode);
                } catch (IntentSender.SendIntentException e)
                {
                    Log.e(TAG, "startResolutionForResult exception: " + e.getMessage());
                }
                return;
            }
            else
            {
                errMsg = "createPurchaseIntent: Intent is null";
            }
        }
        Log.e(TAG, errMsg);
    }

    private static void onPaymentIntentFailure(Exception e)
    {
        Log.e(TAG, e.getMessage());
        if (!(e instanceof IapApiException))
            return;
        IapApiException iapApiException = (IapApiException) e;
        Log.e(TAG, "createPurchaseIntent returnCode: " + iapApiException.getStatusCode());
    }

    /**
     * A non-OK activity result counts as a failure. An exception while parsing also fails the
     * request and uses the exception's message as the error. The context is notified in every case
     * that gets past the range check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode < ACTIVITY_REQUEST_CODE_FIRST || requestCode >= ACTIVITY_REQUEST_CODE_LAST)
            return;
        PurchaseRequest request = m_Requests.get(requestCode);
        try
        {
            if (resultCode == Activity.RESULT_OK)
            {
                PurchaseResultInfo purchaseResultInfo = m_IapClient.parsePurchaseResultInfoFromIntent(data);
                switch (purchaseResultInfo.getReturnCode())
                {
                    case 0:
                        request.setReceipt(purchaseResultInfo.getInAppPurchaseData());
                        request.setResult(0, null);
                        break;
                    // 60000 is reported as a cancellation (state 3) rather than as an error.
                    case 60000:
                        request.setResult(3, m_Context.getString("purchase_canceled"));
                        break;
                    default:
                        Log.e(TAG, "purchaseResultInfo error: " + purchaseResultInfo.getReturnCode());
                        request.setResult(1, GetResultDesc(purchaseResultInfo.getReturnCode()));
                        break;
                }
            }
            else
            {
                request.setResult(1, "Unknown error");
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            request.setResult(1, t.getLocalizedMessage());
        }
        m_Context.onRequestStateChanged(request);
    }
}
