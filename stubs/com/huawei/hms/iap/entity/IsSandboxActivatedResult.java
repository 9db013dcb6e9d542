/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): whether this is a sandbox test. */
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
    private boolean isSandboxUser;
    private boolean isSandboxApk;
    private String errMsg;

    public IsSandboxActivatedResult(boolean isSandboxUser, boolean isSandboxApk, String errMsg) {
        this.isSandboxUser = isSandboxUser;
        this.isSandboxApk = isSandboxApk;
        this.errMsg = errMsg;
    }

    public boolean getIsSandboxUser() {
        return isSandboxUser;
    }

    public boolean getIsSandboxApk() {
        return isSandboxApk;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
