package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

/**
 * A collect event from UmsReporter.reportEventFiveB; the content is the id of what was collected.
 */
public class CollectEvent extends BaseRecord {
    public CollectEvent(String source, String category, String action, String content, String extraData) {
        super(source, category, action, content, extraData);
    }
}
