/*
 * Compact-record subclass that stores a title, a source id and a flag beside the seven fields kept
 * by its parent. The title and source id feed an &-joined detail string, and the flag becomes a
 * "1"/"2" status code.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.CompactRecord;
import com.dalvotix.client.ums.util.ReportParams;

public class ArtistReport extends CompactRecord {
    private String title;
    private String sourceId;
    boolean flagged;

    public ArtistReport(String version, String channel, String userId, String deviceId, String netType
            , String ip, String duration, String title, String sourceId, boolean flagged) {
        super(version, channel, userId, deviceId, netType, ip, duration);

        this.title = title;
        this.sourceId = sourceId;
        this.flagged = flagged;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Sanitizes the title and the source id separately and places the title first. For example,
     * "t" and "s" become "t&s".
     */
    public String getDetail() {
        return String.format("%s&%s",
                ReportParams.sanitizeContentId(getTitle()),
                ReportParams.sanitizeContentId(getSourceId())
        );
    }

    /**
     * Maps the flag to the text "1" when set and "2" when clear.
     */
    public String getStatusCode() {
        return isFlagged()
                ?
                String.valueOf(1)
                :
                String.valueOf(2);
    }
}
