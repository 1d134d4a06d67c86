package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

/**
 * A playlist share event from UmsReporter.reportEventFiveD; the content is the playlist id.
 */
public class PlaylistShareEvent extends BaseRecord {
    public PlaylistShareEvent(String source, String category, String action, String content, String extraData) {
        super(source, category, action, content, extraData);
    }
}
