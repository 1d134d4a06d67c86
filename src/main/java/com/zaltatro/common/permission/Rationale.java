package com.zaltatro.common.permission;

/**
 * Told how a request with a rationale ended. The first argument is the key under which the
 * rationale recorded the answer (see {@link PermissionResult#of}).
 */
public abstract class Rationale<T> {

    public void onGranted(String key, T data) {
    }

    public void onRefused(String key, T data) {
    }
}
