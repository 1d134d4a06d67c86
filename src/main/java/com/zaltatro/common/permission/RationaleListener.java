package com.zaltatro.common.permission;

import android.content.Context;

/**
 * Shown before the system prompt for the permissions that are still missing. It explains them
 * and then lets the request go on through the executor.
 */
public interface RationaleListener<T> {

    void showRationale(Context context, T data, RequestExecutor executor);
}
