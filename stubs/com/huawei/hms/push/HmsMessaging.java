// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

/** HMS cannot be reached: every topic request finishes as failed. */
public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> subscribe(String topic) {
        return new Task<>(new IllegalStateException("HMS push is not available"));
    }

    public Task<Void> unsubscribe(String topic) {
        return new Task<>(new IllegalStateException("HMS push is not available"));
    }
}
