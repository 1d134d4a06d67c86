/*
 * Builds and sends the login-related HTTP requests: one-key login with an operator token, mobile
 * registration, captcha login and verify-code requests. A verify-code request first runs a
 * verification step on VerificationManager. It resets the manager, posts a VerificationEvent on
 * EventBus, then blocks in awaitDone until the token and ticket are read back. The payload then
 * carries a fresh AES key, RSA-encrypted inside "data", and the mobile number, AES-encrypted under
 * that key inside "params". requestVerifyCodeAsync runs this on a ThreadPoolUtil thread and
 * reports through the listener, tagged with requestId; fetchVerifyCode runs it on the caller's
 * thread and returns the synchronous response string.
 */
package com.dalvotix.client.login.onekey.b;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.zaltatro.common.dfid.VerificationEvent;
import com.zaltatro.common.dfid.utils.ThreadPoolUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import org.apache.commons.lang3.StringUtils;
import com.dalvotix.client.login.api.AesUtil;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.request.crypto.RsaUtil;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.verification.VerificationManager;
import com.ypy.eventbus.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class LoginApi {
    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    private static LoginApi instance;

    private LoginApi() {
    }

    public static synchronized LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    /**
     * 一键登录接口
     *
     * @param opTokenDirty 从运营商SDK取得的token
     * @param operatorCode 运营商代码
     */
    public void quickLogin(JsonResponseListener2 callback, String opTokenDirty, String operatorCode, int requestId, String tag) {
        // The operator SDK token goes in as "token" and the operator code as "comm_oper";
        // OneKeyLoginHelper passes "2", "3" or "4" here.
        String url = ApiUrls.apiBaseUrl + "user/CmQuickLogin";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", opTokenDirty);
        params.put("platform", "android");
        params.put("comm_oper", operatorCode);
        HttpRequestHelper.request(callback, url, params, requestId, tag);
    }

    public void mobileRegister(JsonResponseListener2 callback, RegEntity regEntity, int requestId, String tag) {
        String url = ApiUrls.apiBaseUrl + "user/MobileRegister";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("platform", "android");
        params.put("mobileEnc", regEntity.getM_no());
        params.put("mobileEncFp", regEntity.getM_no_fp());
        params.put("regPass", regEntity.getReg_pass());
        params.put("check", String.valueOf(regEntity.getCheck()));
        // A null, empty or whitespace-only nickname (StringUtils.isBlank) asks the server for a
        // random one, so exactly one of "init_random_nickname" and "nickname" is sent.
        if (StringUtils.isBlank(regEntity.getNickname())) {
            params.put("init_random_nickname", "1");
        } else {
            params.put("nickname", regEntity.getNickname());
        }
        // img and sex are always sent; sex and check are ints turned into strings with
        // String.valueOf.
        params.put("img", regEntity.getImg());
        params.put("sex", String.valueOf(regEntity.getSex()));
        HttpRequestHelper.request(callback, url, params, requestId, tag);
    }

    public void requestVerifyCodeAsync(JsonResponseListener2 callback, final String mobile, final int type, final int requestId, final String tag) {
        // Runs on a pool thread because awaitDone below blocks until the verification step
        // answers.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: reset, then post the event, then wait; token and ticket are
                    // read afterwards from the same VerificationManager instance.
                    VerificationManager.getInstance().reset();
                    VerificationEvent event = new VerificationEvent("local", DeviceIdProvider.getDeviceId(MyApplication.getContext()), "3146");
                    EventBus.getDefault().post(event);

                    // 等待回调 tx_ticket、tx_nonce
                    VerificationManager.getInstance().awaitDone();
                    // Both values must be non-empty; token is passed in the tx_nonce position and
                    // ticket in the tx_ticket position of sendVerifyCode.
                    if (!TextUtils.isEmpty(VerificationManager.getInstance().token)
                            && !TextUtils.isEmpty(VerificationManager.getInstance().ticket)) {
                        sendVerifyCode(callback, mobile, type, requestId, tag,
                                VerificationManager.getInstance().token, VerificationManager.getInstance().ticket);
                    } else {
                        if (callback != null) {
                            // An error of type LOCAL marks a failed verification step rather than
                            // a network error; VerifyCodeCallback shows a fixed message for it.
                            callback.onErrorResponse(new VolleyError() {
                                @Override
                                public TYPE getType() {
                                    return TYPE.LOCAL;
                                }
                            }, requestId);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // clearLatch runs in finally, whether the request was sent, refused or the
                    // wait was interrupted.
                    VerificationManager.getInstance().clearLatch();
                }
            }
        });
    }

    private void sendVerifyCode(JsonResponseListener2 callback, String mobile, int type, int requestId, String tag, String tx_nonce, String tx_ticket) {
        String url = ApiUrls.slaBaseUrl + "user/v3/get_verify_code";
        // Kinds 0 and 4 go out without user credentials; any other kind gets userid and login sign
        // as a query string. VerifyCodeCallback uses kind 0, so its URL stays plain.
        if (type != 0 && type != 4) {
            url = url + "?" + "userid=" + UserApi.getUserId() + "&sign=" + UserApi.getLoginSign(MyApplication.getContext());
        }
        try {
            // The same timestamp is written both to the outer body and inside the RSA-encrypted
            // block.
            String clientTimeMs = String.valueOf(System.currentTimeMillis());
            // A new random AES key is made per request; it travels only inside the RSA-encrypted
            // "data", and the mobile number travels encrypted under it in "params".
            String key = AesUtil.randomKey();

            JSONObject data = new JSONObject();
            data.put("kind", type);
            data.put("clienttime_ms", clientTimeMs);

            JSONObject requestSourceObj = new JSONObject();
            requestSourceObj.put("clienttime_ms", clientTimeMs);
            requestSourceObj.put("key", key);

            // RSA-encrypts the JSON {clienttime_ms, key} using the key string given here.
            String rsaEnData = RsaUtil.encrypt(
                    requestSourceObj.toString(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
            data.put("data", rsaEnData);

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("mobile", mobile);

            String aesEnData = AesUtil.encrypt(paramsObj.toString(), key);
            data.put("params", aesEnData);

            data.put("tx_nonce", tx_nonce);
            data.put("tx_ticket", tx_ticket);

            // Any JSON or crypto exception before this line is caught and printed, and then no
            // request is sent and the callback is not called.
            HttpRequestHelper.postJson(callback, url, data, requestId, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous form of requestVerifyCodeAsync, blocking the calling thread during the
     * verification wait. It returns null when token or ticket is empty or the wait is interrupted;
     * exceptions from buildVerifyRequest propagate to the caller after clearLatch runs.
     */
    public String fetchVerifyCode(String mobile, int type, String tag) throws Exception {
        try {
            VerificationManager.getInstance().reset();
            VerificationEvent event = new VerificationEvent("local", DeviceIdProvider.getDeviceId(MyApplication.getContext()), "3146");
            EventBus.getDefault().post(event);

            // 等待回调 tx_ticket、tx_nonce
            VerificationManager.getInstance().awaitDone();
            if (!TextUtils.isEmpty(VerificationManager.getInstance().token)
                    && !TextUtils.isEmpty(VerificationManager.getInstance().ticket)) {
                return buildVerifyRequest(mobile, type, tag,
                        VerificationManager.getInstance().token, VerificationManager.getInstance().ticket);
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            VerificationManager.getInstance().clearLatch();
        }
        return null;
    }

    /**
     * Builds the same body as sendVerifyCode, then signs the URL against that body with UrlSigner
     * and posts synchronously, returning the response string.
     */
    public String buildVerifyRequest(String mobile, int type, String tag, String tx_nonce, String tx_ticket) throws Exception {
        String url = ApiUrls.slaBaseUrl + "user/v3/get_verify_code";
        if (type != 0 && type != 4) {
            url = url + "?" + "userid=" + UserApi.getUserId() + "&sign=" + UserApi.getLoginSign(MyApplication.getContext());
        }
        String clientTimeMs = String.valueOf(System.currentTimeMillis());
        String key = AesUtil.randomKey();

        JSONObject data = new JSONObject();
        data.put("kind", type);
        data.put("clienttime_ms", clientTimeMs);

        JSONObject requestSourceObj = new JSONObject();
        requestSourceObj.put("clienttime_ms", clientTimeMs);
        requestSourceObj.put("key", key);

        String rsaEnData = RsaUtil.encrypt(
                requestSourceObj.toString(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
        data.put("data", rsaEnData);

        JSONObject paramsObj = new JSONObject();
        paramsObj.put("mobile", mobile);

        String aesEnData = AesUtil.encrypt(paramsObj.toString(), key);
        data.put("params", aesEnData);

        data.put("tx_nonce", tx_nonce);
        data.put("tx_ticket", tx_ticket);

        // Called only after every field is in data, so the signature is made from the complete
        // body.
        String signedUrl = UrlSigner.signUrlWithJson(url, data);
        return HttpRequestHelper.postSync(signedUrl, data, tag);
    }

    /**
     * 验证码登录
     *
     * @param mobile 用户手机号
     * @param codes  验证码
     */
    public void captchaLogin(JsonResponseListener2 callback, String mobile, String codes, int requestId, String tag) {
        // VerifyCodeCallback sends this with requestId 2, which routes the reply to its login
        // branch.
        String url = ApiUrls.apiBaseUrl + "user/CaptchaLogin";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("code", codes);
        params.put("platform", "android");
        HttpRequestHelper.request(callback, url, params, requestId, tag);
    }
}
