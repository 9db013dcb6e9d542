package com.g5e.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

public final class QueryProductsSuccessListener implements OnSuccessListener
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
    public void onSuccess(Object obj)
    {
        store.onQueryProductsSuccess(request, priceType, (OwnedPurchasesResult) obj);
    }
}
