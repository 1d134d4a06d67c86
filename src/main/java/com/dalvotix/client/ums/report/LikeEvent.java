/*
 * A ReportItem that also carries a source and a content of its own, read back through its two
 * getters.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportItem;

public class LikeEvent extends ReportItem {
    private String source;
    private String content;

    public LikeEvent(String s, String s1, String s2, String s3, String s4, String source, String content) {
        // The first five arguments go to ReportItem; the last two are kept only here.
        super(s, s1, s2, s3, s4);
        this.source = source;
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }
}
