/*
 * Static helpers that run the bind and verification requests and build the argument bundles for
 * the bind screens. Each request method calls LoginApi or BindApi directly and turns the raw
 * response text into a BindAuthCodeResult through parseResult; the fragment calls them on its
 * worker thread. Some methods map a null response to the fixed message "验证失败". Any exception
 * becomes a network message chosen by whether a connection is available. The step-based flow keeps
 * pendingAccount between requestVerifyCode and bindWithAuthcode, so a code must be requested
 * before binding.
 */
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
     * Requests an SMS code for phone with code kind 5. The number is passed on unchecked; the
     * fragment validates it first and passes its tag as type.
     */
    public static BindAuthCodeResult verifyOneKey(String phone, String type) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String s = LoginApi.getInstance().fetchVerifyCode(phone, 5, type);
            if (s != null) {
                bindAuthCodeResult = parseResult(s);
            } else {
                bindAuthCodeResult.message = "验证失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Separates having no connection from other failures, so the message fits the cause.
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
     * Binds bindId to the current user with authCode. A response that is not a JSON object makes
     * parseResult throw, and the catch reports it as a network message.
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
     * Same request as verifyOneKey, but with an empty phone and code kind 6;
     * requestOriginalVerifyCode delegates to it.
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
     * Releases the current binding with authCode; verifyAuthcode uses the same endpoint to check a
     * code.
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
     * Sends the verification email for bindId. The user id goes as a string here, while
     * bindAccount passes it as returned.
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
        // Throws JSONException for text that is not a JSON object; each caller catches it as a
        // general failure.
        JSONObject jObj = new JSONObject(s);
        LogicResult logicResult = ResponseParser.getInstance().parseStatus(jObj);
        bindAuthCodeResult.message = logicResult.getMessage();
        bindAuthCodeResult.success = logicResult.isSuccess();
        // On failure the status message is kept, even if data carries a prompt.
        if (logicResult.isSuccess()) {
            JSONObject dataJson = jObj.optJSONObject("data");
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
     * The fragment reads these keys back (configureByType reads all but bind_account). The
     * activity must be a BindAccountActivity, or the cast below throws.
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

    /** The account the last bind code was requested for; bindWithAuthcode binds it. */
    private static String pendingAccount;

    /**
     * Opens a step of the older bind flow: bind_account is the account typed or verified,
     * bind_verifycode the code that verified the original account in the reset flow.
     */
    public static void showStep(Activity ac, Fragment f, int bindType, CharSequence bindAccount, boolean resetAccount, String verifyCode) {
        // Uses the same BindAccountActivity cast as showBindFragment.
        Bundle args = new Bundle();
        args.putCharSequence("bind_account", bindAccount);
        args.putInt("bind_type", bindType);
        args.putBoolean("bind_reset_account", resetAccount);
        args.putString("bind_verifycode", verifyCode);
        f.setArguments(args);
        ((BindAccountActivity) ac).showFragment(f);
    }

    /** Opens the code step for the account already bound, at the start of a reset. */
    public static void showResetStep(Activity ac, Fragment f, int bindType, String account) {
        // verifyCode is null because nothing has been verified at the start of a reset.
        showStep(ac, f, bindType, account, true, null);
    }

    /** Type 1 sends the bind mail to the email, any other type an SMS code to the phone. */
    public static BindAuthCodeResult requestVerifyCode(int bindType, int userId, CharSequence account) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String s;
            if (bindType == 1) {
                s = BindApi.getInstance().sendBindEmail(String.valueOf(userId), account.toString(), "BindRequests");
            } else {
                s = LoginApi.getInstance().fetchVerifyCode(account.toString(), 5, "BindRequests");
            }
            if (s != null) {
                bindAuthCodeResult = parseResult(s);
                // Recorded whenever a response parses, even if it reports failure. A null response
                // or a thrown exception leaves the earlier value.
                pendingAccount = account.toString();
            } else {
                bindAuthCodeResult.message = "验证失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            bindAuthCodeResult.message = networkErrorMessage();
        }
        return bindAuthCodeResult;
    }

    /** Same request for the new account of a reset; the original was verified with verifyCode. */
    public static BindAuthCodeResult requestResetVerifyCode(int bindType, int userId, CharSequence account, String verifyCode) {
        return requestVerifyCode(bindType, userId, account);
    }

    /** Binds the account the last code was requested for with the code the user typed. */
    public static BindAuthCodeResult bindWithAuthcode(int userId, CharSequence authCode) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            // pendingAccount stays null until requestVerifyCode has recorded one. Being static, it
            // is shared by all callers and does not survive the process.
            String s = BindApi.getInstance().bindMobile(userId, authCode.toString(), pendingAccount, "BindRequests");
            bindAuthCodeResult = parseResult(s);
        } catch (Exception e) {
            e.printStackTrace();
            bindAuthCodeResult.message = networkErrorMessage();
        }
        return bindAuthCodeResult;
    }

    /**
     * Checks the code sent to the bound account by releasing it. Returns the result at index 0 and,
     * on success, the accepted code at index 1 (null otherwise).
     */
    public static Object[] verifyAuthcode(int userId, int bindType, CharSequence authCode) {
        BindAuthCodeResult bindAuthCodeResult = new BindAuthCodeResult();
        try {
            String s = BindApi.getInstance().unbindMobile(userId, authCode.toString(), "BindRequests");
            bindAuthCodeResult = parseResult(s);
        } catch (Exception e) {
            e.printStackTrace();
            bindAuthCodeResult.message = networkErrorMessage();
        }
        return new Object[]{bindAuthCodeResult, bindAuthCodeResult.success ? authCode.toString() : null};
    }

    /** Sends a code to the account already bound (the server knows it, so no number is sent). */
    public static BindAuthCodeResult requestOriginalVerifyCode(int userId, int bindType, int codeType) {
        return verifyOneKeyCode("BindRequests");
    }

    /**
     * The same connectivity check that the other request methods write inline.
     */
    private static String networkErrorMessage() {
        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
            return MyApplication.getContext().getString(R.string.other_net_err);
        }
        return MyApplication.getContext().getString(R.string.err_no_net);
    }

}
