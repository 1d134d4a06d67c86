package com.dalvotix.client.wxapi;

import com.zaltatro.moe.wx_module.BaseWXEntryActivity;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.zaltatro.moe.wx_module.WxAuthInfo;
import com.zaltatro.moe.wx_module.WxLoginCallback;

/**
 * The activity the WeChat SDK answers to (package name + ".wxapi.WXEntryActivity"): the base
 * receives the sign-in and share results; a sign-in's code, info or error goes on to the listener
 * that ThirdPartyLogin.loginWechat set, then the base finishes.
 */
public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void handlerWxCode(String code) {
        WxLoginCallback listener = WxApiHelper.getInstance().getLoginListener();
        if (listener != null) {
            listener.onCode(code);
        }
        super.handlerWxCode(code);
    }

    @Override
    public void handlerInfo(WxAuthInfo info) {
        WxLoginCallback listener = WxApiHelper.getInstance().getLoginListener();
        if (listener != null) {
            listener.onAuthInfo(info);
        }
        super.handlerInfo(info);
    }

    @Override
    public void handlerError(int code) {
        WxLoginCallback listener = WxApiHelper.getInstance().getLoginListener();
        if (listener != null) {
            listener.onErrorCode(code);
        }
        super.handlerError(code);
    }
}
