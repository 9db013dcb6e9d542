/*
 * Forwards one page of owned purchases to KDStore.onQueryProductsSuccess. It carries the restore
 * request and the price type the page was queried with, so the store can fetch the next page or
 * price type.
 */
package com.g5e.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

public final class QueryProductsSuccessListener implements OnSuccessListener<OwnedPurchasesResult>
{
    public final KDStore store;
    public final KDStore.PurchaseRequest request;
    public final int priceType;


    public QueryProductsSuccessListener(KDStore store, KDStore.PurchaseRequest request, int priceType)
    {
        this.store = store;
        this.request = request;
        this.priceType = priceType;
    }

    @Override
    public void onSuccess(OwnedPurchasesResult result)
    {
        store.onQueryProductsSuccess(request, priceType, result);
    }
}
