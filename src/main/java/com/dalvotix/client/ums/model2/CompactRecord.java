/*
 * Carries seven string fields and formats six of them, leaving out version and channel, into an
 * ampersand-separated report line. The numeric fields pass through parsePositiveInt, so anything
 * that is not a positive integer becomes an empty slot.
 */
package com.dalvotix.client.ums.model2;

import android.text.TextUtils;

import com.dalvotix.client.ums.util.ReportParams;

import java.io.Serializable;

public abstract class CompactRecord implements Serializable {

    private String version;
    private String channel;
    private String userId;
    private String deviceId;
    private String netType;
    private String ip;
    private String duration;

    public CompactRecord(String version, String channel, String userId, String deviceId, String netType, String ip, String duration) {
        this.version = version;
        this.channel = channel;
        this.userId = userId;
        this.deviceId = deviceId;
        this.netType = netType;
        this.ip = ip;
        this.duration = duration;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNetType() {
        return netType;
    }

    public String getIp() {
        return ip;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The output order is userId&deviceId&netType&ip&flag&duration. For example, userId "12",
     * deviceId "-3" and duration "0" give "12&&" followed by the cleaned netType and ip, then
     * "&0&".
     */
    public String toReportString() {
        StringBuilder builder = new StringBuilder();
        builder.append(parsePositiveInt(getUserId()))
                .append("&")
                .append(parsePositiveInt(getDeviceId()))
                .append("&")
                .append(ReportParams.sanitizeContentId(ReportParams.stripLastSegment(getNetType())))
                .append("&")
                .append(ReportParams.sanitizeContentId(ReportParams.stripLastSegment(getIp())))
                .append("&");
        // The flag is 1 for any non-empty duration other than "0", even one that does not parse,
        // so "abc" yields "1&" followed by an empty slot.
        boolean hasDuration = !TextUtils.isEmpty(getDuration()) && !getDuration().equals("0");
        String hasDurationStr = hasDuration ? "1" : "0";
        builder.append(hasDurationStr).append("&").append(parsePositiveInt(getDuration()));


        return builder.toString();
    }

    /**
     * Returns the decimal form of a positive int and "" otherwise. Zero, negatives, null, and text
     * such as "7.5" or numbers beyond int range all fail the check or throw, and end up empty.
     */
    public String parsePositiveInt(String value) {
        try {
            int i = Integer.parseInt(value);
            if (i <= 0) {
                return "";
            }
            return String.valueOf(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
