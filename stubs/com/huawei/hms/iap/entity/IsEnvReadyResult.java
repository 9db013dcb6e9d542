/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): the service can be used. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
