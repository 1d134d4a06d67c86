/*
 * Receives WeChat SDK callbacks in an activity and turns them into login or share results. On
 * create, initWxApi builds a ResultHandler and passes the launch intent to the shared IWXAPI,
 * which calls back onResp. Auth responses store the code and state in authInfo and go to
 * handlerWxCode. Any other response goes to the share callback held by WxApiHelper, and the
 * activity then finishes. HTTP steps run through WxNetworkUtil and post JSON back to
 * ResultHandler. The handler dispatches by message type to parsers that fill authInfo and then
 * request the next step or deliver the result to handlerInfo. Failures end in handlerError(-1).
 */
package com.zaltatro.moe.wx_module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Receives the auth code after a successful login response. The base version only closes the
     * activity, and the guard keeps finish from being called on one that is already finishing or
     * destroyed.
     */
    public void handlerWxCode(String code) {
        if (!isFinishing() && !isDestroyed()) {
            BaseWXEntryActivity.this.finish();
        }
    }
    /**
     * Receives the authInfo field itself once parseUserInfo has filled the profile fields, so a
     * later parse overwrites what was passed earlier.
     */
    public void handlerInfo(WxAuthInfo info){
        if (!isFinishing() && !isDestroyed()) {
            BaseWXEntryActivity.this.finish();
        }
    }
    /**
     * Gets the SDK errCode from onAuthResp, or -1 from ResultHandler when a network or parse step
     * fails.
     */
    public void handlerError(int code){
        if (!isFinishing() && !isDestroyed()) {
            BaseWXEntryActivity.this.finish();
        }
    }

    /**
     * Accumulates results across steps: code and state from onAuthResp, tokens from the token
     * parsers, and profile fields from parseUserInfo.
     */
    private WxAuthInfo authInfo = new WxAuthInfo();
    /**
     * accessToken and openId are kept between steps because checkAuthResult reuses them to build
     * the userinfo URL.
     */
    private String code, scope, state, openId, accessToken, refreshToken;
    private long expiresIn;
    /**
     * Null until initWxApi runs; once set, it stops initWxApi from handling an intent again on
     * this instance.
     */
    public ResultHandler handler;

    private void parseUserInfo(Bundle bundle) {


        try {
            // A missing result falls back to an empty string, which new JSONObject rejects, so the
            // catch reports failure.
            JSONObject jsoninfo = new JSONObject(bundle.getString("result", ""));
            // optString with a default turns absent profile fields into empty strings, so only
            // malformed JSON reaches the catch.
            String headimgurl = jsoninfo.optString("headimgurl", "");
            String nickname = jsoninfo.optString("nickname", "");
            String sex = jsoninfo.optString("sex", "");
            String province = jsoninfo.optString("province", "");
            String city = jsoninfo.optString("city", "");
            String country = jsoninfo.optString("country", "");
            String unionId = jsoninfo.optString("unionid", "");

            authInfo.setHeadimgurl(headimgurl);
            authInfo.setNickname(nickname);
            authInfo.setSex(sex);
            authInfo.setProvince(province);
            authInfo.setCity(city);
            authInfo.setCountry(country);
            authInfo.setUnionId(unionId);

            handlerInfo(authInfo);

        } catch (Exception e) {
            // Posting the failure instead of calling handlerError directly lets ResultHandler show
            // its toast as well.
            handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
        }
    }

    private void parseAccessToken(Bundle bundle) {
        try {
            // Strict parsing: getString throws if openid, access_token, refresh_token or scope is
            // absent, which sends HANDLER_REQUEST_FAILED. Only expires_in defaults to 0.
            JSONObject jsoninfo = new JSONObject(bundle.getString("result", ""));
            openId = jsoninfo.getString("openid");
            accessToken = jsoninfo.getString("access_token");
            expiresIn = jsoninfo.optLong("expires_in", 0);
            refreshToken = jsoninfo.getString("refresh_token");
            scope = jsoninfo.getString("scope");

            authInfo.setOpenId(openId);
            authInfo.setAccessToken(accessToken);
            authInfo.setExpiresIn(String.valueOf(expiresIn));
            authInfo.setRefreshToken(refreshToken);
            authInfo.setScope(scope);

            if (accessToken != null && openId != null) {
                // Checks the token at sns/auth. The reply arrives as HANDLER_CHECK_AUTH and is
                // handled by checkAuthResult.
                WxNetworkUtil.sendRequest(handler, String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId), HANDLER_CHECK_AUTH);
            } else {
                ToastUtils.show(BaseWXEntryActivity.this, "请先获取code");
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
        }
    }

    /**
     * Lenient counterpart of parseAccessToken: absent fields become empty strings or 0. It skips
     * the sns/auth check and requests the profile directly.
     */
    private void parseTokenForUserInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            JSONObject jsoninfo = new JSONObject(bundle.getString("result", ""));
            openId = jsoninfo.optString("openid", "");
            accessToken = jsoninfo.optString("access_token", "");
            expiresIn = jsoninfo.optLong("expires_in", 0);
            refreshToken = jsoninfo.optString("refresh_token", "");
            scope = jsoninfo.optString("scope", "");

            authInfo.setOpenId(openId);
            authInfo.setAccessToken(accessToken);
            authInfo.setExpiresIn(String.valueOf(expiresIn));
            authInfo.setRefreshToken(refreshToken);
            authInfo.setScope(scope);

            WxNetworkUtil.sendRequest(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), HANDLER_REQ_USERINFO);
        } catch (JSONException e) {
            handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
        }
    }

    private void checkAuthResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            JSONObject jsoninfo = new JSONObject(bundle.getString("result", ""));
            // An absent errcode counts as 0 and leads on to the profile request. For example,
            // {"errcode":40003} takes the failure branch.
            int errcode = jsoninfo.optInt("errcode", 0);
            if (errcode == 0) {
                WxNetworkUtil.sendRequest(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), HANDLER_REQ_USERINFO);
            } else {
                handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(HANDLER_REQUEST_FAILED);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            finish();
            return;
        }
        // Only SendAuth responses enter the login flow. Every other type is treated as a share
        // result.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResp(baseResp);
        } else {
            handleShareResp(baseResp);
            finish();
        }
    }

    private void onAuthResp(BaseResp baseResp) {
        // The cast relies on onResp having checked for COMMAND_SENDAUTH first.
        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;

        // On ERR_OK the code and state are stored and the code is handed on. No network request
        // starts here.
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = authResp.code;
            state = authResp.state;
            authInfo.setCode(code);
            authInfo.setState(state);

            handlerWxCode(code);

        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            handlerError(BaseResp.ErrCode.ERR_AUTH_DENIED);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            handlerError(BaseResp.ErrCode.ERR_USER_CANCEL);
        } else {
            handlerError(baseResp.errCode);
        }
    }


    private void handleShareResp(BaseResp baseResp) {
        // With no share callback registered, the result is dropped, though onResp still finishes
        // the activity.
        if (WxApiHelper.getInstance().getShareCallback() != null) {
            // Maps errCode to a single callback: success with 0, cancel for ERR_USER_CANCEL, or
            // error with a fixed message for send failure, unsupported, or any other code.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxApiHelper.getInstance().getShareCallback().onShareSuccess(0);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WxApiHelper.getInstance().getShareCallback().onShareCancel(baseResp.errCode, "取消分享");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                WxApiHelper.getInstance().getShareCallback().onShareError(baseResp.errCode, "发送失败");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                WxApiHelper.getInstance().getShareCallback().onShareError(baseResp.errCode, "当前版本不支持该操作");
            } else {
                WxApiHelper.getInstance().getShareCallback().onShareError(baseResp.errCode, "分享出错了，errCode:" + baseResp.errCode);
            }
        }
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    /**
     * Message what values for ResultHandler. The failure value 6 must match the literal that
     * WxNetworkUtil.RequestThread sends when a request throws.
     */
    private static final int HANDLER_GET_TOKEN = 1;
    private static final int HANDLER_CHECK_AUTH = 2;
    private static final int HANDLER_REQ_TOKEN = 3;
    private static final int HANDLER_REQ_USERINFO = 4;
    private static final int HANDLER_REQUEST_FAILED = 6;


    /**
     * Holds the activity through a WeakReference so pending network replies don't keep a closed
     * activity alive. Each case drops the message once the activity has been collected.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<BaseWXEntryActivity> activityRef;

        public ResultHandler(BaseWXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case HANDLER_GET_TOKEN:
                    if (bundle != null&&activityRef.get()!=null) {
                        activityRef.get().parseAccessToken(bundle);
                    }
                    break;
                case HANDLER_CHECK_AUTH:
                    if (bundle != null&&activityRef.get()!=null) {
                        activityRef.get().checkAuthResult(bundle);
                    }
                    break;
                case HANDLER_REQ_TOKEN:
                    if (bundle != null&&activityRef.get()!=null) {
                        activityRef.get().parseTokenForUserInfo(bundle);
                    }
                    break;
                case HANDLER_REQ_USERINFO:
                    if (bundle != null&&activityRef.get()!=null) {
                        activityRef.get().parseUserInfo(bundle);
                    }
                    break;
                // Failure messages come from sendEmptyMessage and carry no data, so this case
                // ignores the bundle.
                case HANDLER_REQUEST_FAILED:
                    if(activityRef.get()!=null) {
                        ToastUtils.show(activityRef.get(), "请求信息出错了!");
                        activityRef.get().handlerError(-1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK only delivers the response carried by the launch intent after initWxApi passes
        // that intent on.
        initWxApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in initWxApi return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        initWxApi();
    }

    private void initWxApi() {
        if (handler == null) {
            handler = new ResultHandler(this);
            try {
                // For a WeChat callback intent, handleIntent dispatches to onReq or onResp on this
                // activity.
                WxApiHelper.getInstance().handleIntent2(getIntent(), this,
                        BaseWXEntryActivity.this);
            } catch (Exception e) {
                // Exceptions are only printed, which leaves the activity open with no result
                // delivered.
                e.printStackTrace();
            }
        }
    }

}
