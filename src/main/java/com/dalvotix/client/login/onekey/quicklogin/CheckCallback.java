package com.dalvotix.client.login.onekey.quicklogin;

/**
 * A screen that takes over when a login or bind answers with an account check: success (or
 * lock) flag, whether the check is forced, the user id and the login sign (or mobile). Returns
 * false when the caller must stop its own success handling.
 */
public interface CheckCallback {
    boolean onCheck(boolean success, boolean isForce, int uid, String loginSign);
}
