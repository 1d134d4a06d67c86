package com.zaltatro.apmlib.common;

import android.content.Context;

import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.framework.component.base.BaseApplication;

/**
 * What the APM reports are stamped with: the app's context, channel, version and signed-in user.
 * The statistics channel settings (CSCC type, other id, git version, server domains) are not
 * configured in this app, so they are empty and reports have nowhere to go.
 */
public final class ApmConfig {

    private static final ApmConfig INSTANCE = new ApmConfig();

    private ApmConfig() {
    }

    public static ApmConfig getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return BaseApplication.getBaseContext();
    }

    public String getChannelId() {
        return ToolUtils.getChannelName();
    }

    public String getVersion() {
        Context context = getContext();
        return context == null ? "" : ToolUtils.getVersionName(context);
    }

    public String getUserId() {
        return String.valueOf(UserApi.getUserId());
    }

    public String getUuid() {
        return RequestHeaders.getUuid();
    }

    public String getOtherId() {
        return "";
    }

    public String getGitVersion() {
        return "";
    }

    public int getCsccType() {
        return 0;
    }

    public String getDomain1() {
        return "";
    }

    public String getDomain2() {
        return "";
    }

    public String getDomain3() {
        return "";
    }
}
