/*
 * Abstract serializable record of agent id, app version, device id, timestamp and an extra value,
 * all set once in the constructor. toEncodedString joins the device id, the processed timestamp,
 * an active flag derived from extra, and extra itself with '&'.
 */
package com.dalvotix.client.ums.report.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.params.CommonParams;

import java.io.Serializable;

public abstract class ReportItem  implements Serializable{

    private String agentId;
    private String deviceId;
    private String appVersion;
    private String timestamp;
    private String extra;

    public String getExtra() {
        return extra;
    }

    public ReportItem(String agentId, String appVersion, String deviceId, String timestamp, String extra) {
        this.agentId = agentId;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.extra =extra;
    }


    public String getAgentId() {
        return agentId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTimestamp() {
        return timestamp;
    }


    /**
     * 格式为device_id&timestamp&is_active&extra
     */
    public String toEncodedString(){
        // The flag is "1" for any non-empty extra other than "0". For example, extra "3" ends the
        // string with "&1&3".
        String isAV = !TextUtils.isEmpty(getExtra()) && !getExtra().equals("0") ? "1" : "0";
        // Only the timestamp is stripped and escaped; device id and extra go in raw, and a null
        // one is printed by String.format as "null". agentId and appVersion are not included.
        return String.format("%s&%s&%s&%s", getDeviceId(), CommonParams.escapeParam(CommonParams.stripLastSegment(getTimestamp())), isAV, getExtra());
    }
}
