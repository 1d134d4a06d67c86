package com.zaltatro.common.permission;

/**
 * Receives the outcome of a permission request: the permissions it concerns.
 */
public interface ResultCallback<T> {

    void onResult(T data);
}
