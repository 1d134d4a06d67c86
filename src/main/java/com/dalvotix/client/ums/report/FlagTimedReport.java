/*
 * Report event with a boolean flag and the base duration; getCode gives "1" for true and "2" for
 * false, and getText always returns "".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportEvent;

public class FlagTimedReport extends ReportEvent {
    boolean flag;

    public FlagTimedReport(String eventId, String deviceId, String type, String subType, String flow, String causeId, String causeType, String streamId,
                           boolean flag, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
        this.flag = flag;
    }

    /**
     * Short form in which only the event id, the second base string and the duration reach the
     * base; the other six strings are null.
     */
    public FlagTimedReport(String eventId, String placeholder, boolean flag, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
        this.flag = flag;
    }

    public String getText() {
        return "";
    }

    public boolean getFlag() {
        return flag;
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }
}
