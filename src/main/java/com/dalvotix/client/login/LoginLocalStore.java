/*
 * Small local-storage helper for login state. Reading the current login sign is delegated to
 * UserApi, and clearing it removes the login_sign entry both from PrefsHelper storage and from the
 * LoginPref preference file, where it is overwritten with an empty string.
 */
package com.dalvotix.client.login;

import android.content.Context;

import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;

/**
 * 登陆本地数据存储代理
 */
public class LoginLocalStore {
    private UserStateDao database;

    public LoginLocalStore(Context context){
        database = new UserStateDao(context);
    }

    /**
     * 获取当前用户的登陆签名
     * @return
     */
    public String getUserSign(Context context) {
        return UserApi.getLoginSign(context);
    }

    /**
     * 清除登陆签名
     * @param context
     */
    public static void clearLoginSign(Context context){
        PrefsHelper.remove(context, "login_sign");
        ToolUtils.writePrefValue("LoginPref", context, "login_sign", "");
    }
}
