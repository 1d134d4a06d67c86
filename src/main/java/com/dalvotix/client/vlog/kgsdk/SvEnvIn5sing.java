package com.dalvotix.client.vlog.kgsdk;

import android.app.Application;
import android.text.TextUtils;

import com.ypy.eventbus.EventBus;
import com.zaltatro.SvEnvProxy;
import com.zaltatro.api.IImplBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.api.env.SvEnvManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.vlog.util.VlogPathManager;

import java.io.File;
import java.net.URLDecoder;

/**
 * This app as the short-video module's host: its application, the signed-in user from UserApi,
 * the vlog folder as the module's root, the login sign as token, the app's event bus, and
 * KG5singSvEditActivity as the edit screen the material picker opens.
 */
public class SvEnvIn5sing implements IImplBaseSvEnv, ISvEventBus {

    private final Application application;

    private SvEnvIn5sing(Application application) {
        this.application = application;
    }

    /** Registers the environment, the event bus and the edit screen with the module. */
    public static void register(Application application) {
        SvEnvIn5sing env = new SvEnvIn5sing(application);
        SvEnvProxy.getInstance().registerEnv(env);
        SvEnvProxy.getInstance().registerEventBus(env);
        SvEnvManager.getInstance().registerEditActivity(KG5singSvEditActivity.class);
    }

    @Override
    public Application getContext() {
        return application;
    }

    @Override
    public long getUserId() {
        return UserApi.getUserId();
    }

    /** Signed in while a login sign is stored, as MyApplication decides it. */
    @Override
    public boolean isLogin() {
        return !TextUtils.isEmpty(UserApi.getLoginSign(application));
    }

    @Override
    public boolean needSystemLoadLib() {
        return true;
    }

    /** Ends with a separator: the module appends its folder names to it. */
    @Override
    public String getRootPath() {
        return VlogPathManager.getInstance().getVlogRootDir() + File.separator;
    }

    /** The login sign, URL-decoded as the app's own video upload sends it; "" when signed out. */
    @Override
    public String getToken() {
        String sign = UserApi.getLoginSign(application);
        return TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign);
    }

    /** The app holds no real app id: its own requests send this same placeholder (UrlSigner). */
    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public void eventBusRegister(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    @Override
    public void eventBusPost(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void eventBusUnregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    @Override
    public boolean isEventBusRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
}
