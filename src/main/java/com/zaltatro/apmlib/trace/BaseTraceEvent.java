/*
 * Base for tracking events. A subclass supplies its own fields through fillParams, and toParamMap
 * adds a fixed set of device, network, app and user fields, then copies the collected pairs into a
 * map for sending. Parameters are gathered only when the builder is empty; the common fields
 * always add at least "net" and "time", so this happens once per event. Later calls reuse the same
 * values, including the first timestamp. The channel id is cached in a static field shared by all
 * events.
 */
package com.zaltatro.apmlib.trace;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.apmlib.trace.core.ParamsBuilder;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.apmlib.common.FlingHelper;
import com.zaltatro.apmlib.common.NetworkUtils;

import java.util.HashMap;

/**
 * 埋点事件基类
 */
public abstract class BaseTraceEvent {
    protected ParamsBuilder params = new ParamsBuilder();
    protected boolean immediate;
    private boolean sync = false;//同步直接发送
    private static String channelId = "";
    public static int sendCount = 0;

    public boolean isSync() {
        return sync;
    }

    abstract protected void fillParams();

    public BaseTraceEvent setImmediate() {
        this.immediate = true;
        return this;
    }

    public HashMap<String, Object> toParamMap() {
        if (params.isEmpty()) {
            fillParams();
            fillCommonParams();
        }

        if (immediate) {
        }

        HashMap<String, Object> map = new HashMap<>();
        // The builder keeps every added pair in order, so for duplicate keys the map ends up
        // holding the last value.
        for (ParamsBuilder.Param p : params.getEntries()) {
            map.put(p.getKey(), p.getValue());
        }
        return map;
    }

    protected void fillCommonParams() {
        // ParamsBuilder drops null String values, so a missing uuid, userid or version leaves that
        // key out rather than sending it empty.
        params.addParam("mid", FlingHelper.encode(DeviceInfo.getDeviceId(ApmConfig.getContext())));
        params.addParam("uuid", ApmConfig.getInstance().getUuid());
        params.addParam("net", getNetworkType());
        params.addParam("ip", getIp(ApmConfig.getContext()));
        /* 渠道号 */
        if (TextUtils.isEmpty(channelId)) {
            channelId = ApmConfig.getInstance().getChannelId();
        }
        params.addParam("channelid", channelId);
        params.addParam("sys", DeviceInfo.getOsVersion());
        params.addParam("mod", DeviceInfo.getDeviceModel());
        params.addParam("gitversion", ApmConfig.getInstance().getGitVersion());
        params.addParam("time", System.currentTimeMillis());
        params.addParam("userid", ApmConfig.getInstance().getUserId());
        params.addParam("ver", ApmConfig.getInstance().getVersion());
    }

    private String getIp(Context context) {
        String result = "";
        boolean isUnonection = !NetworkUtils.isNetworkConnected(context);
        if (!isUnonection) {
            result = NetworkUtils.getIpAddress(true);
        }
        return result;
    }

    private int getNetworkType() {
        // Unknown codes stay at -1. For example, "3G" gives 3 and "wifi" gives 1.
        int result = -1;
        String net = NetworkUtils.getNetworkTypeCode(ApmConfig.getContext());
        if (TextUtils.equals(net, "nonetwork")) {
            result = 0;
        } else if (TextUtils.equals(net, "wifi")) {
            result = 1;
        } else if (TextUtils.equals(net, "2G")) {
            result = 2;
        } else if (TextUtils.equals(net, "3G")) {
            result = 3;
        } else if (TextUtils.equals(net, "4G")) {
            result = 4;
        }
        return result;
    }

}
