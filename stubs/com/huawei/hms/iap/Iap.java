/* Stand-in for HMS IAP (com.huawei.hms.iap), which needs HMS Core and Huawei's servers: see IapClient. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
