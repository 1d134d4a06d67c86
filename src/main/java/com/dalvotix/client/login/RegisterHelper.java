package com.dalvotix.client.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;

import java.util.LinkedHashMap;

/**
 * The requests of the phone registration steps. Each runs on the caller's (worker) thread and
 * returns {Boolean success, String message}; the message is the server's, or a network or server
 * error text when there is none.
 */
public class RegisterHelper {

    public RegisterHelper(Context context) {
    }

    /** The number's first code (the app's getVryCode, as VerificationApi.sendCode); a taken number is refused at phCreate. */
    public Object[] checkPhone(Context context, String phone) {
        return requestAuthCode(context, phone);
    }

    /** Sends a new registration code to the number (go/getVryCode). */
    public Object[] requestAuthCode(Context context, String phone) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("no", phone);
        return post(context, ApiUrls.apiGoUrl + "getVryCode", params);
    }

    /** Checks the code the number received (go/checkVryCode, as VerifyCodeApi.checkVerifyCode). */
    public Object[] verifyAuthCode(Context context, String phone, String code) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("no", phone);
        params.put("code", code);
        return post(context, ApiUrls.apiGoUrl + "checkVryCode", params);
    }

    /** Registers the number with its checked code and the chosen password (go/phCreate, as VerifyCodeApi.createPhoneAccount). */
    public Object[] register(Context context, String password, String code, String phone) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("no", phone);
        params.put("code", code);
        params.put("passwd", password);
        return post(context, ApiUrls.apiGoUrl + "phCreate", params);
    }

    private Object[] post(Context context, String url, LinkedHashMap<String, Object> params) {
        try {
            JsonResponse response = ApiClient.request(url, params);
            if (response != null) {
                String message = response.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.server_err);
                }
                return new Object[]{response.isSuccess(), message};
            }
        } catch (TaggedException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        String message = ToolUtils.checkNetwork(context) ? context.getString(R.string.other_net_err)
                : context.getString(R.string.err_no_net);
        return new Object[]{false, message};
    }
}
