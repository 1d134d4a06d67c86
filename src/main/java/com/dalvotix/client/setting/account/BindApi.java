/*
 * Builds and sends the account-binding requests: the binding list, SMS code checks, password
 * reset, third-party and WeChat binding and unbinding, mobile binding and unbinding, and the email
 * bind and unbind mails. Six of the ten methods wrap their fields in one envelope. A fresh AES key
 * and the timestamp are packed into JSON and RSA-encrypted with an embedded public key into
 * "data". The real fields are AES-encrypted with that key into a second field. The timestamp is
 * also sent in clear. Listener methods post through HttpRequestHelper and pass the caller's what
 * code along, while unbindMobile, bindMobile and sendBindEmail sign the URL, block and return the
 * raw response string.
 */
package com.dalvotix.client.setting.account;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.login.api.AesUtil;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.request.crypto.RsaUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind API
 * Handles binding-related API calls
 */
public class BindApi {
    /**
     * Lazily created shared instance; the class keeps no other state, so one object serves every
     * caller.
     */
    private static BindApi instance;

    private BindApi() {
    }

    /**
     * Synchronized so two threads arriving first at the same time cannot each create an instance;
     * every later call still takes the lock.
     */
    public synchronized static BindApi getInstance() {
        if (instance == null) {
            instance = new BindApi();
        }
        return instance;
    }

    /**
     * 获取设置页-已绑定列表数据
     */
    public void getBindings(int userId, int what, String tag, JsonResponseListener2 listener) {
        // The what code and tag are passed through unchanged, so the listener can tell this
        // response apart from others it receives.
        final String url = ApiUrls.slaBaseUrl + "user/get_bindings";

        // LinkedHashMap keeps the parameters in insertion order; userid is the only one sent.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", String.valueOf(userId));
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    /**
     * 校验短信验证码
     */
    public void checkVerifyCode(JsonResponseListener2 listener, int what, String stk,String mobile, int kind, String verifyCode, String tag) {
        // The query userid is read from UserApi.getUserId() at call time, while the encrypted
        // params carry stk under the same userid key, so the two values come from different
        // sources.
        final String url = ApiUrls.slaBaseUrl + "user/check_verify_code?userid="+UserApi.getUserId();

        try {
            JSONObject requestObject = new JSONObject();

            String timeMs = String.valueOf(System.currentTimeMillis());
            // A new random AES key per call; it leaves the client only inside the RSA-encrypted
            // data field, so the params below can be read only with the matching private key.
            String key = AesUtil.randomKey();

            // kind is sent as a string, so kind 1 becomes "1".
            requestObject.put("kind", String.valueOf(kind));
            // The same timeMs string goes both in clear and inside the encrypted payload, so the
            // two copies are always identical.
            requestObject.put("clienttime_ms", timeMs);

            JSONObject jsonCipherText = new JSONObject();
            jsonCipherText.put("clienttime_ms", timeMs);
            jsonCipherText.put("key", key);

            // RSA-encrypts the key-and-timestamp JSON; the same public key string is repeated in
            // all six envelope methods, so changing it means changing each of them.
            String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
            requestObject.put("data", cipherText);

            JSONObject params = new JSONObject();
            params.put("userid", stk);
            params.put("mobile", mobile);
            params.put("verify_code", verifyCode);


            // params is serialized before encryption, so any put to params after this line would
            // not be sent.
            String params2 = AesUtil.encrypt(params.toString(), key);
            requestObject.put("params", params2);

            HttpRequestHelper.post(listener, url, requestObject, what, tag);
        } catch (Exception e) {
            // An exception from JSON building, encryption or posting is only printed, so no
            // request goes out and the listener gets no error callback.
            e.printStackTrace();
        }
    }

    /**
     * 重置登录密码(通过手机短信验证码)
     */
    public void resetMobilePassword(JsonResponseListener2 listener, int what, String mobile,String verifyCode, String pwd, String tag) {
        // Same envelope as checkVerifyCode but without kind and with no userid in the URL; the new
        // password travels only inside the AES-encrypted params.
        final String url = ApiUrls.slaBaseUrl + "user/mobile_reset_pwd";

        try {
            JSONObject requestObject = new JSONObject();

            String timeMs = String.valueOf(System.currentTimeMillis());
            String key = AesUtil.randomKey();

            requestObject.put("clienttime_ms", timeMs);

            JSONObject jsonCipherText = new JSONObject();
            jsonCipherText.put("clienttime_ms", timeMs);
            jsonCipherText.put("key", key);

            String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
            requestObject.put("data", cipherText);

            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            params.put("verify_code", verifyCode);
            params.put("pwd",pwd);


            String params2 = AesUtil.encrypt(params.toString(), key);
            requestObject.put("params", params2);

            HttpRequestHelper.post(listener, url, requestObject, what, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑第三方
     */
    public void unbindThirdParty(JsonResponseListener2 listener, int what, int userId, String type, String tag) {
        // %s with an int formats it in decimal, so userId 42 gives ...?userid=42.
        final String UNBIND_THIRDPARTY = ApiUrls.slaBaseUrl + "user/unbind_thd_party?userid=%s";
        String url = String.format(UNBIND_THIRDPARTY, userId);

        try {
            JSONObject requestObject = new JSONObject();
            // Only the party type is sent, in clear; unbinding uses no timestamp or encryption
            // envelope.
            requestObject.put("thd_party_type", type);

            HttpRequestHelper.post(listener, url, requestObject, what, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定第三方
     */
    public void bindThirdParty(JsonResponseListener2 listener, int what, int userId, String types, String id, String token,
                               String nickName, String tag) {
        final String BIND_THIRDPARTY = ApiUrls.slaBaseUrl + "user/bind_thd_party?userid=%s";
        String url = String.format(BIND_THIRDPARTY, userId);

        try {
            JSONObject requestObject = new JSONObject();

            //需要加密的内容
            String timeMs = String.valueOf(System.currentTimeMillis());
            // The key is created before anything is put, because both the RSA payload and the
            // encrypted party info depend on it.
            String key = AesUtil.randomKey();
            requestObject.put("clienttime_ms", timeMs);

            JSONObject jsonCipherText = new JSONObject();
            jsonCipherText.put("clienttime_ms", timeMs);
            jsonCipherText.put("key", key);

            String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
            requestObject.put("data", cipherText);

            //加密
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("thd_party_type", types);
            paramsObject.put("thd_party_id", id);
            paramsObject.put("thd_party_token", token);
            paramsObject.put("thd_party_nickname", nickName);

            String encryptParams = AesUtil.encrypt(paramsObject.toString(), key);
            // The encrypted third-party details go under thd_party_info rather than params.
            requestObject.put("thd_party_info", encryptParams);

            HttpRequestHelper.post(listener, url, requestObject, what, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定微信
     *
     * @param userid 用户id
     * @param code   微信获取的code
     */
    public void bindWeixin(JsonResponseListener2 listener, int userid, String code, int what, String tag) {
        // Only the code obtained from WeChat is sent, in clear. The parameter order here is
        // listener, userid, code, what, tag, unlike the other listener methods.
        String url = ApiUrls.slaBaseUrl + "user/v1/bind_wx?userid=%s";
        url = String.format(url, userid);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);

            HttpRequestHelper.post(listener, url, jsonObject, what, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:解绑手机号，同步
     */
    public String unbindMobile(int userid, String verify_code, String tag) throws Exception {
        // Nothing is caught here: JSON, encryption, signing and network failures all propagate to
        // the caller as the declared Exception.
        String url = ApiUrls.slaBaseUrl + "user/unbind_mobile?userid=%s";
        url = String.format(url, userid);

        JSONObject requestParam = new JSONObject();

        String timeMs = String.valueOf(System.currentTimeMillis());

        String key = AesUtil.randomKey();

        requestParam.put("clienttime_ms", timeMs);

        JSONObject jsonCipherText = new JSONObject();
        jsonCipherText.put("clienttime_ms", timeMs);
        jsonCipherText.put("key", key);

        String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
        requestParam.put("data", cipherText);

        //需要加密的参数
        JSONObject params = new JSONObject();
        // userid is put as a JSON number here, not as a string.
        params.put("userid", userid);
        params.put("verify_code", verify_code);

        String cipherParams = AesUtil.encrypt(params.toString(), key);
        requestParam.put("params", cipherParams);

        // Signing comes after the last put, so the JSON given to the signer is the same object
        // that postSync sends.
        String url2 = UrlSigner.signUrlWithJson(url, requestParam);
        
        // Use synchronous HTTP request
        return HttpRequestHelper.postSync(url2, requestParam, tag);
    }

    /**
     * 绑定手机，同步
     */
    public String bindMobile(int userid, String verifyCode, String mobile, String tag) throws Exception {
        String url = ApiUrls.slaBaseUrl + "user/bind_mobile?userid=%s";
        url = String.format(url, userid);

        JSONObject requestParam = new JSONObject();

        String timeMs = String.valueOf(System.currentTimeMillis());
        String key = AesUtil.randomKey();
        requestParam.put("clienttime_ms", timeMs);

        JSONObject jsonCipherText = new JSONObject();
        jsonCipherText.put("clienttime_ms", timeMs);
        jsonCipherText.put("key", key);

        String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");

        requestParam.put("data", cipherText);

        //需要加密的参数
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("verify_code", verifyCode);

        String cipherParams = AesUtil.encrypt(params.toString(), key);
        // The encrypted mobile and code go under bind_info rather than params.
        requestParam.put("bind_info", cipherParams);

        String url2 = UrlSigner.signUrlWithJson(url, requestParam);
        
        // Use synchronous HTTP request
        return HttpRequestHelper.postSync(url2, requestParam, tag);
    }

    /**
     * 发送绑定邮箱邮件,同步
     */
    public String sendBindEmail(String userid, String email, String tag) throws Exception {

        String url = ApiUrls.slaBaseUrl + "user/send_bind_email?userid=%s";
        // userid is a String in this method, so %s inserts it exactly as given.
        url = String.format(url, userid);

        JSONObject paramObject = new JSONObject();

        String timeMs = String.valueOf(System.currentTimeMillis());
        String key = AesUtil.randomKey();

        paramObject.put("clienttime_ms", timeMs);

        JSONObject jsonCipherText = new JSONObject();
        jsonCipherText.put("clienttime_ms", timeMs);
        jsonCipherText.put("key", key);

        String cipherText = RsaUtil.encrypt(jsonCipherText.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB");
        paramObject.put("data", cipherText);

        //加密
        JSONObject params = new JSONObject();
        // Only the email address is encrypted; the user is identified by the query userid.
        params.put("email_addr", email);

        String cipherParams = AesUtil.encrypt(params.toString(), key);
        paramObject.put("params", cipherParams);

        String url2 = UrlSigner.signUrlWithJson(url, paramObject);

        // Use synchronous HTTP request
        return HttpRequestHelper.postSync(url2, paramObject, tag);
    }

    /**
     * 发送解绑邮箱邮件
     */
    public void sendUnbindEmail(JsonResponseListener2 listener, int userid, int what, String tag) {
        String url = ApiUrls.slaBaseUrl + "user/send_unbind_email?userid=%s";
        url = String.format(url, userid);

        // Posts an empty JSON body, so the user id in the query is all this request carries; no
        // envelope is built and nothing here throws a checked exception.
        HttpRequestHelper.post(listener, url, new JSONObject(), what, tag);
    }
}
