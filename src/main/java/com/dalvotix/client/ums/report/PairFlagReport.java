/*
 * Report event pairing two strings with a boolean. formatPair joins the two strings with "&", and
 * getCode maps the flag to "1" or "2".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportEvent;

public class PairFlagReport extends ReportEvent {
    private String second;
    private String first;
    private boolean flag;

    public PairFlagReport(String eventId, String deviceId, String type, String subType, String flow, String causeId, String causeType, String
            streamId, String first, String second, boolean flag, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    /**
     * Short form: the event id, the second base string and the duration reach the base with six
     * base strings null, and the pair and flag are stored here.
     */
    public PairFlagReport(String eventId, String placeholder, String first, String second, boolean flag, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public boolean getFlag() {
        return flag;
    }

    public String formatPair() {
        // Nothing is escaped here, and a null part prints as "null"; for example, first "a" and
        // second null give "a&null".
        return String.format("%s&%s", getFirst(), getSecond());
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }
}
