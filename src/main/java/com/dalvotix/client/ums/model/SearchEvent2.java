package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

/**
 * A search event from UmsReporter.reportEventFive; the content is the keyword searched.
 */
public class SearchEvent2 extends BaseRecord {
    public SearchEvent2(String source, String category, String action, String content, String extraData) {
        super(source, category, action, content, extraData);
    }
}
