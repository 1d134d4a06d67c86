/*
 * Compact record storing a position and a total as text. getRatio divides the parsed position by
 * 1000 × the parsed device-id field and gives a two-decimal share, with values from 0.98 upward
 * snapped to 1. getText shows the total, and isComplete checks the parent's version, channel, user
 * id, net type and ip.
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.CompactRecord;

import java.util.Locale;

public class RatioReport extends CompactRecord {
    private String position;
    private String total;

    public RatioReport(String version, String channel, String userId, String deviceId, String netType, String ip, String duration, String position, String total) {
        super(version, channel, userId, deviceId, netType, ip, duration);

        this.position = position;
        this.total = total;
    }

    /**
     * Only the version and position are kept; the total and the six other parent fields are null.
     */
    public RatioReport(String version, String position) {
        super(version, null, null, null, null, null, null);

        this.position = position;
        this.total = null;
    }

    public String getPosition() {
        return position;
    }

    public String getTotal() {
        return total;
    }

    public boolean isComplete() {
        return TextUtils.isEmpty(getVersion())
                ||
                !TextUtils.isEmpty(getChannel())
                ||
                !TextUtils.isEmpty(getUserId())
                ||
                !TextUtils.isEmpty(getNetType())
                ||
                !TextUtils.isEmpty(getIp());
    }

    // Position against the total (given in seconds); 98% and above counts as complete
    public String getRatio() {
        if (
                TextUtils.isEmpty(getDeviceId())
                        ||
                        TextUtils.isEmpty(getPosition())
                ) {
            // An empty device-id field or an empty position ends here without parsing.
            return "0.00";
        }
        try {
            // For example, a device-id field of "300" and position "150000" give 150000/300000 =
            // 0.5, shown as "0.50". An int product past Integer.MAX_VALUE wraps around.
            int total = Integer.parseInt(getDeviceId()) * 1000;
            int cur = Integer.parseInt(getPosition());

            // Any non-positive total or position, including a wrapped negative product, gives
            // "0.00".
            if (total <= 0 || cur <= 0) return "0.00";

            // The float multiply avoids integer division, which would truncate every share below 1
            // to 0.
            float rate = cur * 1.0f / total;
            if (rate >= 0.98f) {
                rate = 1.0f;
            } else if (rate <= 0.0f) {
                rate = 0.0f;
            }
            // Two decimals with a dot separator because Locale.US is used.
            String result = String.format(Locale.US, "%.2f", rate);
            return result;
        } catch (Exception e) {
            // Unparsable text is printed and reported as "0.00".
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * Prints "null" when the total was never set, as with the two-argument constructor.
     */
    public String getText() {
        return String.format("%s",
                getTotal()
        );
    }
}
