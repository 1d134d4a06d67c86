/*
 * Serializable report item holding an int code, with the code's text taken from CommonParams and a
 * check over four base fields.
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportItem;
import com.dalvotix.client.ums.params.CommonParams;

import java.io.Serializable;

public class IntSerialReport extends ReportItem implements Serializable {
    private int code;

    public IntSerialReport(String s, String s1, String s2, String s3, String s4, int code) {
        super(s, s1, s2, s3, s4);
        this.code = code;
    }


    /**
     * Short form that passes streamId as the first of the five base strings, with the rest null.
     */
    public IntSerialReport(String streamId, int code) {
        super(streamId, null, null, null, null);
        this.code = code;
    }

    public String getCodeName() {
        return CommonParams.mapCodeToString(code);
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return "";
    }

    public boolean hasContent() {
        // False only when the agent id is set while app version, device id and timestamp are all
        // empty; otherwise true.
        if (!TextUtils.isEmpty(getAgentId()) && TextUtils.isEmpty(getAppVersion()) && TextUtils.isEmpty(getDeviceId()) && TextUtils.isEmpty(getTimestamp())) {
            return false;
        }
        return true;
    }
}
