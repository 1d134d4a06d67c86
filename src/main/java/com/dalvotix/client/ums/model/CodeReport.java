/*
 * Holds an int code next to the seven compact-record fields. The code is exposed both raw and as
 * text through ReportParams.codeToString. The record itself adds no detail text.
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.CompactRecord;
import com.dalvotix.client.ums.util.ReportParams;

public class CodeReport extends CompactRecord {
    /**
     * Stored as given; no range check is made on it.
     */
    private int code;

    public CodeReport(String version, String channel, String userId, String deviceId, String netType, String ip, String duration, int code) {
        super(version, channel, userId, deviceId, netType, ip, duration);
        this.code = code;
    }

    /**
     * Short form that sets only the version and the code. The other six parent fields are passed
     * as null.
     */
    public CodeReport(String version, int code) {
        super(version, null, null, null, null, null, null);
        this.code = code;
    }

    /**
     * Converts the stored code with ReportParams.codeToString on each call; nothing is cached.
     */
    public String getCodeText() {
        return ReportParams.codeToString(code);
    }

    public int getCode() {
        return code;
    }

    public boolean isComplete() {

        return TextUtils.isEmpty(getVersion())
                ||
                !TextUtils.isEmpty(getChannel())
                ||
                !TextUtils.isEmpty(getUserId())
                ||
                !TextUtils.isEmpty(getNetType())
                ||
                !TextUtils.isEmpty(getIp());
    }

    /**
     * This record has no detail, so it always returns the empty string.
     */
    public String getDetail() {
        return "";
    }
}
