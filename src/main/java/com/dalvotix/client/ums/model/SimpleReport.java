/*
 * Compact-record subclass with one enabled flag, reported as "1" or "2". Its detail is always "".
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.CompactRecord;

public class SimpleReport extends CompactRecord {
    private boolean enabled;

    public SimpleReport(String version, String channel, String userId, String deviceId, String netType, String ip, String duration, boolean enabled) {
        super(version, channel, userId, deviceId, netType, ip, duration);

        this.enabled = enabled;
    }

    public String getStatusCode() {
        return enabled ? "1" : "2";
    }

    public String getDetail() {
        return "";
    }
}
