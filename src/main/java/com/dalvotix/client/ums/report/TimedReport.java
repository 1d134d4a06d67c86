/*
 * Report item holding a start time, an end time and a boolean flag. formatRange escapes each time
 * through CommonParams.escapeParam and joins them with "&", and getCode maps the flag to "1" or
 * "2".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportItem;
import com.dalvotix.client.ums.params.CommonParams;

public class TimedReport extends ReportItem {
    private String startTime;
    private String endTime;
    /**
     * Package-private, unlike the two time fields, so code in the same package can reach it
     * directly.
     */
    boolean flag;

    public TimedReport(String s, String s1, String s2, String s3, String s4, String startTime, String endTime, boolean flag) {
        super(s, s1, s2, s3, s4);
        this.startTime = startTime;
        this.endTime = endTime;
        this.flag = flag;
    }

    public String formatRange() {
        return String.format("%s&%s", CommonParams.escapeParam(getStartTime()), CommonParams
                .escapeParam(getEndTime()));
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean getFlag() {
        return flag;
    }
}
