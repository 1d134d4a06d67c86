/*
 * Wraps the open-platform calls of OpenApiClient, parses their JSON envelopes and fills one shared
 * KugouOpenInfo held by a lazily created singleton. Each response is read the same way: status 1
 * means success, and the payload is JSON text under "data". Otherwise error_code is passed to
 * ResultCallback.onError and the method returns null, false or "". fetchAccessToken chains into
 * fetchOpenId, which chains into fetchUserInfo, so one call fills code, token, expiry, openid and
 * profile. fetchUserInfoByToken fills the same object from a single token login. Because openInfo
 * is reused, values from earlier calls remain unless they are overwritten.
 */
package com.bravenor.kugouthirdpartlogin.auth;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.bravenor.kugouthirdpartlogin.b.OpenApiClient;
import com.bravenor.kugouthirdpartlogin.d.ApiException2;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.bravenor.kugouthirdpartlogin.f.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartApi {
    public interface ResultCallback {
        void onError(String message);
    }


    /**
     * This same instance is what fetchAccessToken and fetchUserInfoByToken return, so every caller
     * shares and sees its later changes.
     */
    private KugouOpenInfo openInfo = new KugouOpenInfo();

    /**
     * A no-op default, so error paths can report before setCallback is called.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onError(String message) {

        }
    };

    private ThirdPartApi() {
    }

    private static ThirdPartApi instance;

    public static ThirdPartApi getInstance() {
        if (instance == null) {
            instance = new ThirdPartApi();
        }
        return instance;
    }

    /**
     * After this, getInstance builds a new object with an empty KugouOpenInfo and the no-op
     * callback.
     */
    public void reset() {
        callback = null;
        instance = null;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public KugouOpenInfo fetchAccessToken(String appId, String appSecret, String adminCode, String redirectUri) {
        KugouOpenInfo kugouOpenInfo;
        try {
            String result = OpenApiClient.getInstance().getAccessToken(appId, appSecret, adminCode, redirectUri);
            Logger.debug("Kugou_thirdpart_login", "getTocken: response received");
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when the key is missing, so only an explicit status of 1 counts as
            // success.
            int status = jsonObject.optInt("status");
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data");
                // "data" is parsed a second time. optString gives the JSON text whether the server
                // sent a nested object or a string.
                JSONObject jsonObject1 = new JSONObject(data);
                String expires_in = jsonObject1.optString("expires_in");
                String access_token = jsonObject1.optString("access_token");
                // These fields are written before validation, so after a failure openInfo still
                // holds the partial values.
                openInfo.setCode(adminCode);
                openInfo.setExpiresIn(expires_in);
                openInfo.setAccessToken(access_token);
                if (!TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(access_token)) {
                    // Returns openInfo only when the openid lookup and the profile lookup both
                    // succeed. Otherwise it returns null, with onError already called further
                    // down.
                    kugouOpenInfo = fetchOpenId(appId, access_token) ? openInfo : null;
                } else {
                    kugouOpenInfo = null;
                    callback.onError("获取access_token失败,access_token或expires_in为空");
                }
            } else {
                kugouOpenInfo = null;
                callback.onError("获取access_token失败,错误码:" + error_code);
            }
        } catch (IOException e) {
            kugouOpenInfo = null;
            callback.onError("获取access_token失败,IO错误");
            e.printStackTrace();
        } catch (JSONException e) {
            kugouOpenInfo = null;
            callback.onError("获取access_token失败,JSON解析错误");
            e.printStackTrace();
        } catch (ApiException2 e) {
            kugouOpenInfo = null;
            callback.onError("获取access_token失败,响应码不为200");
            e.printStackTrace();
        }

        return kugouOpenInfo;
    }

    public boolean fetchOpenId(String appId, final String acesssToken) {
        try {
            String result = OpenApiClient.getInstance().getOpenId(appId, acesssToken);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                String openid = jsonObject1.optString("openid");
                // The openid is stored even when empty, so an empty value replaces any earlier
                // one.
                openInfo.setOpenid(openid);
                if (!TextUtils.isEmpty(openid)) {
                    // The true or false result of the profile step is the result of this whole
                    // chain.
                    return fetchUserInfo(appId, acesssToken, openid);
                } else {
                    callback.onError("获取openid失败,openid为空");
                }
            } else {
                callback.onError("获取openid失败,错误码:" + error_code);
            }
        } catch (IOException e) {
            callback.onError("获取openid失败,IO错误");
            e.printStackTrace();
        } catch (JSONException e) {
            callback.onError("获取openid失败,JSON解析错误");
            e.printStackTrace();
        } catch (ApiException2 e) {
            callback.onError("获取openid失败,响应码非200");
            e.printStackTrace();
        }

        return false;
    }

    private boolean fetchUserInfo(String appId, String accessToken, String openId) {
        try {
            String result = OpenApiClient.getInstance().getUserInfo(appId, accessToken, openId);
            Logger.debug("Kugou_thirdpart_login", "getUserInfo: " + result);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                String nickname = jsonObject1.optString("nickname");
                // sex falls back to 0 when the key is absent.
                int sex = jsonObject1.optInt("sex");
                String pic = jsonObject1.optString("pic");
                openInfo.setNickname(nickname);
                openInfo.setSex(sex);
                openInfo.setPic(pic);

                if (!TextUtils.isEmpty(openId)) {
                    return true;

                } else {
                    callback.onError("获取userinfo失败,openid为空");
                }
            } else {
                callback.onError("获取userinfo失败,错误码:" + error_code);
            }
        } catch (IOException e) {
            callback.onError("获取userinfo失败,IO错误");
            e.printStackTrace();
        } catch (JSONException e) {
            callback.onError("获取userinfo失败,JSON解析错误");
            e.printStackTrace();
        } catch (ApiException2 e) {
            callback.onError("获取userinfo失败,响应码非200");
            e.printStackTrace();
        }

        return false;
    }


    public String fetchThirdToken(String userId) {
        String token = "";
        try {
            // Exchanges a user ID for a third-party token.
            String result = OpenApiClient.getInstance().getThirdToken(userId);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                // A success envelope without third_token returns "" without calling onError, so
                // callers must check for an empty result.
                token = jsonObject1.optString("third_token", "");

            } else {
                callback.onError("获取token失败,错误码:" + error_code);
            }
        } catch (IOException e) {
            callback.onError("获取token失败,IO错误");
            e.printStackTrace();
        } catch (JSONException e) {
            callback.onError("获取token失败,JSON解析错误");
            e.printStackTrace();
        } catch (ApiException2 e) {
            callback.onError("获取token失败,响应码非200");
            e.printStackTrace();
        }

        return token;
    }

    public String fetchCode(String appId, String userId, String token) {
        String code = "";
        try {
            // Requests an authorization code for the app, user and token.
            String result = OpenApiClient.getInstance().authorize(appId, userId, token);
            KGLog.d("contentString  : response received");
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status", 0);
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data", "");
                JSONObject jsonObject1 = new JSONObject(data);
                code = jsonObject1.optString("code", "");
            } else {
                callback.onError("获取userinfo失败,错误码:" + error_code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("获取userinfo失败");
        }

        return code;
    }


    /**
     * When the request fails, this returns the shared openInfo unchanged, with any earlier values.
     * parseUserInfo returns null when the response is rejected or malformed.
     */
    public KugouOpenInfo fetchUserInfoByToken(String token) {
        try {
            String result = OpenApiClient.getInstance().loginByToken(token);
            return parseUserInfo(result);
        } catch (IOException e) {
            callback.onError("获取userinfo失败,IO错误");
            e.printStackTrace();
        } catch (ApiException2 e) {
            callback.onError("获取userinfo失败,响应码非200");
            e.printStackTrace();
        }

        return openInfo;
    }

    private KugouOpenInfo parseUserInfo(String result) {
        try {
            Logger.debug("Kugou_thirdpart_login", "getUserInfo: response received");
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status", 0);
            int error_code = jsonObject.optInt("error_code");
            if (status == 1) {
                String data = jsonObject.optString("data", "");
                JSONObject jsonObject1 = new JSONObject(data);
                String nickname = jsonObject1.optString("nickname", "");
                int sex = jsonObject1.optInt("sex", 0);
                String pic = jsonObject1.optString("pic", "");
                // This response type maps "userid" to openid and "token" to the access token. The
                // expiry is fixed at "7200" rather than read from the response.
                openInfo.setOpenid(jsonObject1.optString("userid", ""));
                openInfo.setExpiresIn("7200");
                openInfo.setAccessToken(jsonObject1.optString("token", ""));
                openInfo.setNickname(nickname);
                openInfo.setSex(sex);
                openInfo.setPic(pic);
                return openInfo;

            } else {
                callback.onError("获取userinfo失败,错误码:" + error_code);
            }
        } catch (JSONException e) {
            callback.onError("获取userinfo失败,JSON解析错误");
            e.printStackTrace();
        }
        return null;
    }

}
