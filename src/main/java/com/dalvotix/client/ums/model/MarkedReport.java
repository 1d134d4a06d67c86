/*
 * Compact-record subclass with one boolean flag. It reports the flag as "1" or "2" and has an
 * always-empty detail.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.CompactRecord;

public class MarkedReport extends CompactRecord {
    boolean flagged;

    public MarkedReport(String version, String channel, String userId, String deviceId, String netType, String ip, String duration, boolean flagged) {
        super(version, channel, userId, deviceId, netType, ip, duration);

        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getStatusCode() {
        return isFlagged() ? "1" : "2";
    }

    public String getDetail() {
        return "";
    }
}
