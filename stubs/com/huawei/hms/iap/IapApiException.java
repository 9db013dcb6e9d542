/* Stand-in for HMS IAP (com.huawei.hms.iap): a failed call, with the service's status code. */
package com.huawei.hms.iap;

@SuppressWarnings("serial")
public class IapApiException extends Exception {
    private final int statusCode;

    public IapApiException(int statusCode) {
        super("IAP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
