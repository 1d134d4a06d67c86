package com.zaltatro.moe.wx_module;

/**
 * Told how a WeChat share ended, from the WeChat entry activity's response.
 */
public interface WxShareCallback {

    void onShareSuccess(int code);

    void onShareCancel(int code, String message);

    void onShareError(int code, String message);
}
