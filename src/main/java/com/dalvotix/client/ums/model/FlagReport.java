/*
 * Base-record subclass with one enabled flag. Its status is "1" when the flag is on and "2"
 * otherwise, and its detail is always empty.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

public class FlagReport extends BaseRecord {
    private boolean enabled;

    public FlagReport(String source, String category, String action, String content, String extraData, boolean enabled) {
        super(source, category, action, content, extraData);

        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatusCode() {
        return isEnabled() ? "1" : "2";
    }

    public String getDetail() {
        return "";
    }
}
