package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

/**
 * A playlist event from UmsReporter.reportEventFiveC; the content is the playlist id.
 */
public class PlaylistEvent extends BaseRecord {
    public PlaylistEvent(String source, String category, String action, String content, String extraData) {
        super(source, category, action, content, extraData);
    }
}
