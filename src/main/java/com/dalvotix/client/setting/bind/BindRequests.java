package com.dalvotix.client.setting.bind;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.b.LoginApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.account.BindApi;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequests {

    /**
     * None of these request methods throw. A failure comes back as a result whose message is set
     * and whose success flag keeps its default.
     */
    public static BindAuthCodeResult verifyOneKey(String phone, String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String s = LoginApi.getInstance().fetchVerifyCode(phone, 5, type);
            if (s != null) {
                // A null body counts as a failed verification rather than an error.
                bindAuthCodeResult = parseResult(s);
            } else {
                bindAuthCodeResult.message = "验证失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including malformed JSON from parseResult, is reported as a network
            // error. The wording depends on whether a network is currently available.
            boolean b = ToolUtils.checkNetwork(MyApplication.getContext());
            if (b) {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.other_net_err);
            } else {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.err_no_net);
            }
        }
        return bindAuthCodeResult;
    }

    /**
     * bindId and authCode must be non-null, because toString() is called on both.
     */
    public static BindAuthCodeResult bindAccount(CharSequence bindId, CharSequence authCode, String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String result = BindApi.getInstance().bindMobile(UserApi.getUserId(), bindId.toString(), authCode.toString(), type);
            bindAuthCodeResult = parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            boolean b = ToolUtils.checkNetwork(MyApplication.getContext());
            if (b) {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.other_net_err);
            } else {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.err_no_net);
            }
        }
        return bindAuthCodeResult;
    }


    /**
     * Handled the same way as verifyOneKey, but with an empty phone argument and a different
     * numeric argument.
     */
    public static BindAuthCodeResult verifyOneKeyCode(String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String s = LoginApi.getInstance().fetchVerifyCode("", 6, type);
            if (s != null) {
                bindAuthCodeResult = parseResult(s);
            } else {
                bindAuthCodeResult.message = "验证失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            boolean b = ToolUtils.checkNetwork(MyApplication.getContext());
            if (b) {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.other_net_err);
            } else {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.err_no_net);
            }
        }
        return bindAuthCodeResult;
    }


    /**
     * Sends the auth code to BindApi.unbindMobile for the current user.
     */
    public static BindAuthCodeResult rebindAccount(String authCode, String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String result = BindApi.getInstance().unbindMobile(UserApi.getUserId(), authCode, type);
            bindAuthCodeResult = parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            boolean b = ToolUtils.checkNetwork(MyApplication.getContext());
            if (b) {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.other_net_err);
            } else {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.err_no_net);
            }
        }
        return bindAuthCodeResult;
    }

    /**
     * The user id is sent as a String here, unlike in bindAccount.
     */
    public static BindAuthCodeResult bindAccountAsString(String bindId, String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String result = BindApi.getInstance().sendBindEmail(String.valueOf(UserApi.getUserId()), bindId, type);
            bindAuthCodeResult = parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            boolean b = ToolUtils.checkNetwork(MyApplication.getContext());
            if (b) {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.other_net_err);
            } else {
                bindAuthCodeResult.message = MyApplication.getContext().getString(R.string.err_no_net);
            }
        }
        return bindAuthCodeResult;
    }

    // Reads the response status; on success a non-empty data.prompt_msg replaces the message.
    private static BindAuthCodeResult parseResult(String s) throws JSONException {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        // Throws JSONException on a body that is not a JSON object. Every caller catches it.
        JSONObject jObj = new JSONObject(s);
        LogicResult logicResult = ResponseParser.getInstance().parseStatus(jObj);
        bindAuthCodeResult.message = logicResult.getMessage();
        bindAuthCodeResult.success = logicResult.isSuccess();
        if (logicResult.isSuccess()) {
            JSONObject dataJson = jObj.optJSONObject("data");
            // When there is no "data" object or no prompt_msg, the status message from the server
            // is kept.
            if (dataJson != null) {
                String prompt = dataJson.optString("prompt_msg");
                if (!TextUtils.isEmpty(prompt)) {
                    bindAuthCodeResult.message = prompt;
                }
            }
        }
        return bindAuthCodeResult;
    }

    /**
     * ac must be a BindAccountActivity or the cast throws. Any arguments f already had are
     * replaced. The receiving fragment reads these same keys back, as configureByType does for
     * bind_type, isFinish, eventId and extend.
     */
    public static void showBindFragment(Activity ac, Fragment f, int bindType, CharSequence bindAccount, String eventId, String extend, boolean isFinish) {
        Bundle args = new Bundle();
        args.putCharSequence("bind_account", bindAccount);
        args.putInt("bind_type", bindType);
        args.putBoolean("isFinish", isFinish);
        args.putString("eventId", eventId);
        args.putString("extend", extend);
        f.setArguments(args);
        ((BindAccountActivity) ac).showFragment(f);
    }

}
