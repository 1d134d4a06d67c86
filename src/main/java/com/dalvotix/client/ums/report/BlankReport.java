/*
 * Report event that adds no fields of its own; both of its text getters always return an empty
 * string.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportEvent;

public class BlankReport extends ReportEvent {
    public BlankReport(String eventId, String deviceId, String type, String subType, String flow,
                       String causeId, String causeType, String streamId, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
    }

    /**
     * Short form that sets only the event id, the second base string and the duration, passing
     * null for the other six base strings.
     */
    public BlankReport(String eventId, String placeholder, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
    }

    public String getFirstText() {
        return "";
    }

    public String getSecondText() {
        return "";
    }
}
