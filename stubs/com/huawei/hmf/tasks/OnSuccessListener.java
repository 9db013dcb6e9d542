/* Stand-in for the HMS task API (com.huawei.hmf.tasks): see Task. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
