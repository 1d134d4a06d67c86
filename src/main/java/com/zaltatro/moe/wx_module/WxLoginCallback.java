/*
 * Three callbacks, one per login outcome: an int error code, a WxAuthInfo, or a code string.
 */
package com.zaltatro.moe.wx_module;

public interface WxLoginCallback {

    public  void onErrorCode(int code);
    public void onAuthInfo(WxAuthInfo info);
    public void onCode(String code);
}
