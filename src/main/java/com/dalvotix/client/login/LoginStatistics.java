/*
 * Static helpers that each report one fixed login-screen event to Umeng analytics through
 * MobclickAgent. They use the application context, so callers need no Context of their own.
 */
package com.dalvotix.client.login;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class LoginStatistics extends UmentStatisticsUtils{
	
	//网页登录
	public static void trackWebLogin(){
		MobclickAgent.onEvent(MyApplication.getContext(), "v600_Login_webol");
	}
	
	//QQ登录
	public static void  trackQqLogin(){
		MobclickAgent.onEvent(MyApplication.getContext(), "v600_Login_QQ");
	}
	
	//注册
	public static void  trackRegister(){
		MobclickAgent.onEvent(MyApplication.getContext(), "v600_Login_register");
	}
	
	/**
     * wechat登陆
     */
    public static void  trackWechatLogin(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v645_Login_Wechat");
    }

    /**
     * 灵声登陆
     */
    public static void trackLingshengLogin(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v652_Login_kugoulingsheng");
    }

    /**
     * Sends a register event id that is separate from the one trackRegister sends, so the two are
     * counted apart.
     */
    public static void trackRegisterE(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v652_Login_registere");
    }
}
