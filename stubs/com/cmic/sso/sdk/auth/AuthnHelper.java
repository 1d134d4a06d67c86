// Stand-in for the China Mobile one-key login SDK (not served; sign-in service): only the members this project calls.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operator service cannot be reached: the network type is unknown (an empty object), and every
 * phone-number or login request answers with a failure result, never with a token.
 */
public class AuthnHelper {
    public static final int RESULT_NOT_AVAILABLE = -1;

    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public JSONObject getNetworkType(Context context) {
        return new JSONObject();
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(failure());
    }

    public void getPhoneInfo(String appId, String appKey, int timeout, TokenListener listener) {
        listener.onGetTokenComplete(RESULT_NOT_AVAILABLE, failure());
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        JSONObject result = failure();
        listener.onGetTokenComplete(result);
        listener.onGetTokenComplete(RESULT_NOT_AVAILABLE, result);
    }

    public void setPageInListener(LoginPageInListener listener) {
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
    }

    public void SMSAuthOn(boolean on) {
    }

    public void quitAuthActivity() {
    }

    private static JSONObject failure() {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", RESULT_NOT_AVAILABLE);
            result.put("desc", "one-key login is not available");
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number, neither of which happens here
        }
        return result;
    }
}
