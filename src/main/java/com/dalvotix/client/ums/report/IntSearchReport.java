/*
 * Report detail holding an int code, with the code's text taken from CommonParams.mapCodeToString
 * and a check over several base fields.
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportDetail;
import com.dalvotix.client.ums.params.CommonParams;

public class IntSearchReport extends ReportDetail {
    private int code;

    public IntSearchReport(String s, String s1, String s2, String s3, String s4, String s5, String s6, int code) {
        super(s, s1, s2, s3, s4, s5, s6);
        this.code = code;
    }

    /**
     * Provider goes in as the first base string, and the other six are null.
     */
    public IntSearchReport(String provider, int code) {
        super(provider, null, null, null, null, null, null);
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
        // Returns false only when provider is set and model, brand, network and channel are all
        // empty; every other combination gives true.
        if (!TextUtils.isEmpty(getProvider())
                && TextUtils.isEmpty(getModel()) && TextUtils.isEmpty(getBrand())
                && TextUtils.isEmpty(getNetwork()) && TextUtils.isEmpty(getChannel())) {
            return false;
        }
        return true;
    }
}
