/*
 * Report detail with a count string and a duration string. computeRatio turns the count and
 * getOsVersion() into a two-decimal ratio string and returns "0.00" on any missing, unparsable or
 * non-positive input. formatDuration renders the duration through %s.
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportDetail;

import java.util.Locale;

public class DurationReport extends ReportDetail {
    private String count;
    private String duration;

    public DurationReport(String s, String s1, String s2, String s3, String s4, String s5, String s6, String count, String duration) {
        super(s, s1, s2, s3, s4, s5, s6);
        this.count = count;
        this.duration = duration;
    }

    /**
     * Provider becomes the first of the seven base strings and the other six are null; duration is
     * left null.
     */
    public DurationReport(String provider, String count) {
        super(provider, null, null, null, null, null, null);
        this.count = count;
        this.duration = null;
    }

    public String getCount() {
        return count;
    }

    public String getDuration() {
        return duration;
    }

    public boolean hasNoData() {
        // False only when the provider is non-empty while model, brand, network and channel are
        // all empty; otherwise true.
        if (!TextUtils.isEmpty(getProvider())
                && TextUtils.isEmpty(getModel()) && TextUtils.isEmpty(getBrand())
                && TextUtils.isEmpty(getNetwork()) && TextUtils.isEmpty(getChannel())) {
            return false;
        }
        return true;
    }

    // count over the base value times 1000, two decimals; 0.98 and above counts as 1
    public String computeRatio() {
        float temp = 0.00F;
        // Without a getOsVersion() value the parsing is skipped entirely and the method returns
        // "0.00".
        if (!TextUtils.isEmpty(getOsVersion())) {
            boolean b = TextUtils.isEmpty(getCount());
            try {
                if (b) {
                    return "0.00";
                } else {
                    // For example, a base of "4" and a count of "1000" give 1000/4000 = 0.25,
                    // which formats as "0.25"; a zero or negative count takes the "0.00" branch.
                    int hit = Integer.parseInt(getOsVersion()) * 1000;
                    int total = Integer.parseInt(getCount());
                    if (hit > 0 && total > 0) {
                        temp = (float) total / hit;
                        if (temp >= 0.98f) {
                            temp = 1.0f;
                        } else if (temp <= 0f) {
                            temp = 0.00F;
                        }
                        return String.format(Locale.US, "%.2f", temp);
                    } else {
                        return "0.00";
                    }
                }
            } catch (Exception e) {
                // Reached when parseInt rejects either string; after the trace is printed, the
                // method returns "0.00".
                e.printStackTrace();
            }
        }
        try {
            return "0.00";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }

    /**
     * A null duration prints as "null" here, because of how %s handles null.
     */
    public String formatDuration() {
        return String.format("%s", getDuration());
    }
}
