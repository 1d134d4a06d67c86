// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
