/*
 * Singleton that owns the Tencent SDK handle and one IUiListener shared with BaseQQShareActivity.
 * Login and share methods check the SDK state, pack extras into a Bundle and start that activity,
 * which calls login or shareToQQ with the listener stored here. The Tencent instance is created
 * lazily from the application context by getTencent. The listener must be stored before the
 * activity launches, because the activity reads it again when results arrive.
 */
package com.zaltatro.qq_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltatro.android.qmethod.pandoraex.c.e;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShareManager {
	private IUiListener uiListener;
	private Tencent tencent;
	/**
	 * Exposed only through isEnabled and setEnabled; nothing in this class reads it.
	 */
	private boolean enabled=true;


	/**
	 * The holder class defers creating the instance until getInstance first runs, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		static final QQShareManager INSTANCE = new QQShareManager();
	}
	
	private QQShareManager() {
		Tencent.setIsPermissionGranted(true, e.c());
	}

	public static QQShareManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private void initTencent(Context context) {
		if(context == null) return;
		// Any exception from createInstance is swallowed and tencent stays null; callers detect
		// this by getTencent returning null.
		try {
			Tencent.setIsPermissionGranted(true);
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		} catch (Exception e) {
			if(KGLog.isDebug()){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化QQ SDK
	 * @param context
	 */
	public void init(Context context) {
		initTencent(context);
	}
	
	public Tencent getTencent() {
		// Creation is retried on every call while tencent is null, using the application-wide base
		// context.
		if(tencent == null) {
			initTencent(BaseApplication.getBaseContext());
		}
		return tencent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUiListener(IUiListener uiListener) {
		this.uiListener = uiListener;
	}

    public IUiListener getUiListener() {
        return uiListener;
    }


	/**
	 * QQ登录
	 *
	 * @param context
	 * @param listener
	 */
	public void openShareActivity(Context context, IUiListener listener) {
        // Stores the listener, then launches the activity with KG_ACTION_TYPE 9011, which makes
        // its onCreate call login with that activity.
        if(context == null) return;
        uiListener = listener;
        Intent i = new Intent(context.getApplicationContext(), BaseQQShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("KG_ACTION_TYPE", 9011);
        i.putExtras(bundle);
        context.startActivity(i);

	}

	public void login(Activity context) {
		if(getTencent() != null)
			getTencent().login(context, "all", uiListener);
	}


	/**
	 * Checks run in order: activity present, SDK created, QQ installed, SSO supported. The first
	 * failure shows a toast and returns without touching the stored listener. Only when all of
	 * them pass is the listener replaced and the activity launched with 11101, which routes to
	 * loginIfNeeded.
	 */
	public void startQQLogin(Activity activity, IUiListener listener) {

		if(activity == null) {
			ToastUtils.show(BaseApplication.getBaseContext(), "数据异常，请重启app后再试");
			return;
		}

		if(getTencent() == null) {
		 	ToastUtils.show(activity.getApplicationContext(), "QQ初始化失败，请试下其他登录方式");
			return;
		}

		if(!getTencent().isQQInstalled(activity.getApplicationContext())) {
			ToastUtils.show(activity.getApplicationContext(), "当前手机未安装QQ");
			return;
		}

		if(!getTencent().isSupportSSOLogin(activity)) {
			ToastUtils.show(activity.getApplicationContext(), "当前QQ不支持第三方登录，请升级QQ");
			return;
		}

		uiListener = listener;
		Intent i = new Intent(activity.getApplicationContext(), BaseQQShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("KG_ACTION_TYPE", 11101);
        i.putExtras(bundle);
        activity.startActivity(i);
	}

	/**
	 * QQ登录
	 * 
	 * @param context
	 */
	public void loginIfNeeded(Activity context) {
		
		if(context == null) {
			ToastUtils.show(BaseApplication.getBaseContext(), "数据异常，请重启app后再试");
			return;
		}
		
		// A valid session is logged out first so login starts from a cleared session. If the SDK
		// cannot be created, the host activity is finished because it has no work left.
		if(getTencent() != null) {
			if(getTencent().isSessionValid())
				getTencent().logout(context);
			getTencent().login(context, "all", uiListener, true);
		} else {
			ToastUtils.show(context, "QQ登录失败，请试下其他登录方式");
			context.finish();
		}
	}
	
	/**
	 * 分享图文到QQ空间
	 * @param context
	 * @param title
	 * @param desc
	 * @param url
	 * @param imgUrl
	 */
	public void shareNewsToQZone(Context context, String title, String desc, String url, String imgUrl) {
		// The public share wrappers differ only in the cflag they pass: the QZone methods pass 1
		// and the QQ methods pass 2.
		sendNews(context,title,desc,url,imgUrl, 1);
	}

	public void shareNewsToQQ(Context context, String title, String desc, String url, String imgUrl) {
		sendNews(context,title,desc,url,imgUrl, 2);
	}

	public void shareAudioToQQ(Context context, String title, String desc, String url, String imgUrl, String audioUrl) {
		sendAudio(context, imgUrl, 2, title, desc, url, audioUrl);
	}


	public void shareAudioToQZone(Context context, String title, String desc, String url, String imgUrl, String audioUrl) {
		sendAudio(context, imgUrl, 1, title, desc, url, audioUrl);
	}

	public void shareImageToQZone(Context context, String imageLocalUrl) {
		sendImage(context, imageLocalUrl, 1);
	}

	public void shareImageToQQ(Context context, String imageLocalUrl) {
		sendImage(context, imageLocalUrl, 2);
	}


	private void sendImage(Context context, String imageLocalUrl, int cflag) {
		// When getTencent returns null, the installed check is skipped and the activity still
		// launches; its onCreate then retries init instead of sharing.
		if (getTencent() != null && !(getTencent().isQQInstalled(context.getApplicationContext()))) {
			ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
			return;
		}
		// The activity passes these extras unchanged to shareToQQ, so the keys must match what the
		// SDK reads.
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", imageLocalUrl);
		bundle.putString("appName", getAppName(context));
		bundle.putInt("cflag", cflag);

		Intent i = new Intent(context, BaseQQShareActivity.class);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	private void sendAudio(Context context, String imageUrl, int cflag, String title, String desc, String url, String audioUrl) {
		// Same guard as sendImage: a failed SDK creation does not stop the launch.
		if (getTencent() != null && !(getTencent().isQQInstalled(context.getApplicationContext()))) {
			ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
			return;
		}
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 2);
		bundle.putString("title",title);
		bundle.putString("summary", desc);
		bundle.putString("targetUrl", url);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("audio_url", audioUrl);

		bundle.putString("appName", getAppName(context));
		bundle.putInt("cflag", cflag);

		Intent i = new Intent(context, BaseQQShareActivity.class);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * Looks up the app label through its resource id. A labelRes of 0, which means the label is
	 * given as plain text, makes getString throw. That failure, like any other, lands on the fixed
	 * fallback name.
	 */
	public static synchronized String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			return "5sing音乐";
		}
	}



	private void sendNews(Context context, String title, String desc, String url, String imgUrl, int cflag) {
		// Unlike the image and audio paths, news sharing requires a listener set beforehand, and
		// it throws before any other check.
		if(uiListener == null) throw new RuntimeException("baseUiListener is null");

		if (getTencent() != null && !(getTencent().isQQInstalled(context.getApplicationContext()))) {
			ToastUtils.show(context.getApplicationContext(), "当前手机未安装QQ");
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title",title);
		bundle.putString("summary", desc);
		bundle.putString("targetUrl", url);
		bundle.putString("imageUrl", imgUrl);
		// The app name is a fixed string here rather than the result of getAppName.
		bundle.putString("appName", "5sing音乐");
		bundle.putInt("cflag", cflag);

		Intent i = new Intent(context, BaseQQShareActivity.class);
		i.putExtras(bundle);
		context.startActivity(i);
	}
}
