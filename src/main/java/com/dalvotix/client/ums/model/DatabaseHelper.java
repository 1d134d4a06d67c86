/*
 * Base-record subclass holding one enabled flag, which it reports as status "1" or "2".
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

public class DatabaseHelper extends BaseRecord {
    private boolean enabled;

    public DatabaseHelper(String source, String category, String action, String content, String extraData, boolean enabled) {
        super(source, category, action, content, extraData);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatusCode() {
        return isEnabled() ? "1" : "2";
    }

    /**
     * Returns null here, whereas most sibling report types return "" for an absent detail.
     */
    public String getDetail() {
        return null;
    }
}
