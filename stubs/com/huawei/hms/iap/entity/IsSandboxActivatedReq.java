/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): asks whether this is a sandbox test. */
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
