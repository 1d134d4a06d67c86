/*
 * Small helper for login state: it reads the current user id through UserApi and clears the stored
 * login sign.
 */
package com.dalvotix.client.login;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.util.ToolUtils;

/**
 * 登陆（session信息）信息操作管理类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class LoginManager {
	private UserStateDao database;

	public LoginManager(Context context) {
		database = new UserStateDao(context);
	}

	/**
	 * 获取当前登录的用户Id
	 * 
	 * @param context
	 */
	public String getUserId(Context context) {
		return UserApi.getLoginSign(context);
	}
	
	public static void clearLoginSign(Context context) {
		// The sign is removed through PreferenceHelper and also overwritten with an empty string
		// in the LoginPref preference file.
		PreferenceHelper.remove(context, "login_sign");
		ToolUtils.writePrefValue(LoginManager.spf_name, context, "login_sign", "");
	}

	private static final String spf_name = "LoginPref";
}
