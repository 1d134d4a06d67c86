/*
 * Holds the five event fields and turns them into one ampersand-separated line for reporting.
 */
package com.dalvotix.client.ums.model2;

import android.text.TextUtils;

import com.dalvotix.client.ums.util.ReportParams;

import java.io.Serializable;

public abstract class BaseRecord implements Serializable {

    private String source; // 埋点来源
    private String category; // 埋点类型
    private String action; // 操作
    private String content; // 内容
    private String extra; // 附加信息

    public BaseRecord(String source,
                      String category,
                      String action,
                      String content,
                      String attachment) {
        this.source = source;
        this.category = category;
        this.action = action;
        this.content = content;
        // The last constructor argument is kept as extra.
        this.extra = attachment;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    /**
     * Produces four fields in order: action, cleaned content, a 0/1 flag and the raw extra. For
     * example, extra "0" gives flag 0 but still appends "0", while extra "x" ends the line with
     * "&1&x".
     */
    public String toReportString() {
        int flag = (TextUtils.isEmpty(getExtra()) || "0".equals(getExtra())) ? 0 : 1;
        // Content goes through stripLastSegment and then sanitizeContentId from ReportParams
        // before it is joined.
        String content = ReportParams.sanitizeContentId(ReportParams.stripLastSegment(getContent()));
        StringBuilder builder = new StringBuilder();
        builder.append(getAction())
                .append("&")
                .append(content)
                .append("&")
                .append(flag)
                .append("&")
                .append(getExtra());

        return builder.toString();
    }
}
