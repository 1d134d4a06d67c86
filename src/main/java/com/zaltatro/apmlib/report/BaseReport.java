/*
 * Base for report payloads. Subclasses supply their own fields in fillParams, and the base appends
 * device, network, user and version fields. getParams then hands the payload out as a HashMap.
 */
package com.zaltatro.apmlib.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.apmlib.common.FlingHelper;
import com.zaltatro.apmlib.common.NetworkUtils;
import com.zaltatro.apmlib.report.core.ParamList;

import java.util.HashMap;

public abstract class BaseReport {


    public static int count = 0;

    protected boolean immediate;
    protected ParamList data;
    /**
     * Static, so one fetched channel id is shared by every report. If the config returns an empty
     * value, the field stays empty and the next report fetches again.
     */
    private static String channelId = "";
    /**
     * Private and never reassigned, so isSync always returns false and ReportManager always
     * dispatches on its executor.
     */
    private boolean sync = false;


    public BaseReport() {
        data = new ParamList();
    }

    public boolean isSync() {
        return sync;
    }

    public BaseReport setImmediate() {
        this.immediate = true;

        return this;
    }


    /**
     * Fills the list lazily on the first call only, and later calls reuse it, so values such as
     * time reflect the first call. Items are copied in list order, so a repeated key keeps its
     * last value in the map.
     */
    public HashMap<String, Object> getParams() {
        if (data.isEmpty()) {
            fillParams();
            fillCommonParams();
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        for (ParamList.Param item : data.getItems()) {
            hashMap.put(item.getKey(), item.getValue());
        }

        return hashMap;
    }

    protected abstract void fillParams();


    protected void fillCommonParams() {
        data.put("mid", FlingHelper.encode(DeviceInfo.getDeviceId(ApmConfig.getContext())));
        data.put("uuid", "-");
        data.put("otherid", ApmConfig.getInstance().getOtherId());
        data.put("net", getNetType());
        data.put("ip", getIp(ApmConfig.getContext()));
        if (TextUtils.isEmpty(channelId)) {
            channelId = ApmConfig.getInstance().getChannelId();
        }
        data.put("channelid", channelId);

        data.put("sys", DeviceInfo.getOsVersion());
        data.put("mod", DeviceInfo.getDeviceModel());
        data.put("gitversion", ApmConfig.getInstance().getGitVersion());
        data.put("time", System.currentTimeMillis());

        data.put("userid", ApmConfig.getInstance().getUserId());
        data.put("ver", ApmConfig.getInstance().getVersion());

    }

    /**
     * On Wi-Fi the ip field is sent as an empty string; otherwise NetworkUtils.getIpAddress(true)
     * supplies it.
     */
    private String getIp(Context context) {
        if (NetworkUtils.isWifi(context)) {
            return "";
        } else {
            return NetworkUtils.getIpAddress(true);
        }
    }

    /**
     * Maps the network type text to a small code, so "3G" gives 3. Any unlisted or null text, such
     * as "5G", gives -1.
     */
    private int getNetType() {
        String netTypeCode = NetworkUtils.getNetworkTypeCode(ApmConfig.getContext());
        if (TextUtils.equals(netTypeCode, "nonetwork")) {
            return 0;
        } else if (TextUtils.equals(netTypeCode, "wifi")) {
            return 1;
        } else if (TextUtils.equals(netTypeCode, "2G")) {
            return 2;
        } else if (TextUtils.equals(netTypeCode, "3G")) {
            return 3;
        } else if (TextUtils.equals(netTypeCode, "4G")) {
            return 4;
        } else {
            return -1;
        }
    }



}
