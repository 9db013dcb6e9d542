/* Stand-in for the HMS task API (com.huawei.hmf.tasks): see Task. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
