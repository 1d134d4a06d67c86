/*
 * Detail record that adds an int rank beside the parent fields. The rank is exposed raw and as
 * text via ReportParams.codeToString, and the tag is always empty.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.DetailRecord;
import com.dalvotix.client.ums.util.ReportParams;

public class RankReport extends DetailRecord {
    private int rank;

    public RankReport(String source, String category, String action, String content, String extraData, String startTime, String endTime, String location, int rank, int errorCode) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCode);
        this.rank = rank;
    }

    /**
     * Short form that passes null for the six optional parent fields. The source, category, rank
     * and error code are kept.
     */
    public RankReport(String source, String category, int rank, int errorCode) {
        super(source, category, null, null, null, null, null, null, errorCode);
        this.rank = rank;
    }

    /**
     * Converts the rank with ReportParams.codeToString on each call.
     */
    public String getRankName() {
        return ReportParams.codeToString(rank);
    }

    public int getRank() {
        return rank;
    }

    public String getTag() {
        return "";
    }
}
