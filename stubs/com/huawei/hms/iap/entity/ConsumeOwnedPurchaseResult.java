/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): a consumption done. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
