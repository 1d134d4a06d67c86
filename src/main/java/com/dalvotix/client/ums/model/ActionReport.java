/*
 * Report record that adds a song id, a name and a flag to the five fields handed to its parent. It
 * turns them into an &-joined detail string and a two-valued status code.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;
import com.dalvotix.client.ums.util.ReportParams;

public class ActionReport extends BaseRecord {
    private String songId;
    private String name;
    boolean flagged;

    public ActionReport(String source, String category, String action, String content, String extraData
            , String songId, String name, boolean flagged) {
        super(source, category, action, content, extraData);

        this.songId = songId;
        this.name = name;
        this.flagged = flagged;
    }

    /**
     * Runs each value through ReportParams.sanitizeContentId and joins the two results with "&".
     * For example, sanitized values "a" and "b" give "a&b".
     */
    public String getDetail() {
        return String.format("%s&%s",
                ReportParams.sanitizeContentId(getSongId()),
                ReportParams.sanitizeContentId(getName())
        );
    }

    /**
     * Returns "1" when the flag is set and "2" when it is clear. No other value can come out.
     */
    public String getStatusCode() {
        return isFlagged()
                ?
                String.valueOf(1)
                :
                String.valueOf(2);
    }

    public String getSongId() {
        return songId;
    }

    public String getName() {
        return name;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
