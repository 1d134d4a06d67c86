/*
 * Report event holding an int code, exposed raw through getCode and as text through
 * CommonParams.mapCodeToString; getDetail is always empty.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportEvent;
import com.dalvotix.client.ums.params.CommonParams;

public class IntCodeReport extends ReportEvent {
    private int code;

    public IntCodeReport(String eventId, String deviceId, String type, String subType, String flow, String causeId, String causeType, String streamId, int
            code, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
        this.code = code;
    }

    /**
     * Short form that leaves six of the eight base strings null.
     */
    public IntCodeReport(String eventId, String placeholder, int code, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
        this.code = code;
    }

    /**
     * The text is computed on each call from the stored code and is not cached.
     */
    public String getCodeName() {
        return CommonParams.mapCodeToString(code);
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return "";
    }
}
