/*
 * Base-record subclass that adds a title, a source id and a flag to the five fields set by its
 * parent. It formats the first two into a detail string and the flag into a status code.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;
import com.dalvotix.client.ums.util.ReportParams;

public class ClickReport extends BaseRecord {
    private String title;
    private String sourceId;
    boolean flagged;

    public ClickReport(String source, String category, String action, String content, String extraData
            , String title, String sourceId, boolean flagged) {
        super(source, category, action, content, extraData);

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
     * Title first, then source id, each passed through ReportParams.sanitizeContentId and joined
     * by "&".
     */
    public String getDetail() {
        return String.format("%s&%s",
                ReportParams.sanitizeContentId(getTitle()),
                ReportParams.sanitizeContentId(getSourceId())
        );
    }

    /**
     * Gives "1" for a set flag and "2" otherwise.
     */
    public String getStatusCode() {
        return isFlagged()
                ?
                String.valueOf(1)
                :
                String.valueOf(2);
    }
}
