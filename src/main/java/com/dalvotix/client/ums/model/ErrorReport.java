/*
 * Error record that pairs an int code with the five base fields. It converts the code to text
 * through ReportParams.codeToString and adds no detail text.
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.BaseRecord;
import com.dalvotix.client.ums.util.ReportParams;

import java.io.Serializable;

public class ErrorReport extends BaseRecord implements Serializable {
    private int code;

    public ErrorReport(String source, String category, String action, String content, String extraData, int code) {
        super(source, category, action, content, extraData);
        this.code = code;
    }

    /**
     * Only the source and the code are set. Category, action, content and extra data reach the
     * parent as null.
     */
    public ErrorReport(String source, int code) {
        super(source, null, null, null, null);
        this.code = code;
    }

    /**
     * Delegates the code-to-text mapping to ReportParams.codeToString each time it is called.
     */
    public String getCodeText() {
        return ReportParams.codeToString(code);
    }

    public int getCode() {
        return code;
    }

    public boolean isComplete() {
        return TextUtils.isEmpty(getSource())
                ||
                !TextUtils.isEmpty(getCategory())
                ||
                !TextUtils.isEmpty(getAction())
                ||
                !TextUtils.isEmpty(getContent());
    }

    /**
     * Always returns "", since this record carries no detail.
     */
    public String getDetail() {
        return "";
    }
}
