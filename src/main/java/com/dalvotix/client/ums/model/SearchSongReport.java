/*
 * Detail record for a song search that stores a duration, a title, a total, a keyword and a tag.
 * getPercent parses the duration and the total, returned through placeholder, as integers and
 * divides duration by total into a two-decimal share. getLabel joins the title, fixed labels, the
 * keyword and the tag with "&". The keyword and tag getters turn null or empty into "" so the
 * label never holds the text "null" for them.
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.DetailRecord;

import java.util.Locale;

public class SearchSongReport extends DetailRecord {
    /**
     * Numerator for getPercent; it must be a decimal integer to give a non-zero share.
     */
    private String duration;
    private String title2;
    /**
     * Denominator for getPercent, exposed through placeholder.
     */
    private String total;
    private String keyword;
    private String tag;

    public SearchSongReport(String source, String category, String action, String content, String extraData, String startTime
            , String endTime, String location, String total, String duration, String title2, String keyword, String tag, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
        this.duration = duration;
        this.title2 = title2;
        this.total = total;
        this.keyword = keyword;
        this.tag = tag;
    }

    /**
     * Short form with null for the six optional parent fields. The search values and error count
     * are kept.
     */
    public SearchSongReport(String source, String category, String total, String duration, String title2, String keyword, String tag, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
        this.duration = duration;
        this.title2 = title2;
        this.total = total;
        this.keyword = keyword;
        this.tag = tag;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle2() {
        return title2;
    }

    /**
     * Returns the total, which getPercent uses as the denominator.
     */
    @Override
    public String placeholder() {
        return total;
    }

    // Played share of the total; 98% and above counts as complete
    public String getPercent() {
        // A missing total or duration returns "0.00" before any parsing.
        if (TextUtils.isEmpty(placeholder())
                ||
                TextUtils.isEmpty(getDuration())) {
            return "0.00";
        }
        try {
            // For example, total "240" and duration "120" give 120/240 = 0.5, shown as "0.50".
            // Non-numeric text throws and is caught below.
            int total = Integer.parseInt(placeholder());
            int cur = Integer.parseInt(getDuration());

            // Zero or negative values give "0.00" and avoid a division by zero.
            if (total <= 0 || cur <= 0) return "0.00";

            // The float multiply keeps the fraction; plain int division would give 0 for any
            // duration below the total.
            float rate = cur * 1.0f / total;
            // For example, 236/240 ≈ 0.983 becomes 1.0 and prints "1.00". Ratios above 1 are
            // clamped the same way.
            if (rate >= 0.98f) {
                rate = 1.0f;
            } else if (rate <= 0.0f) {
                rate = 0.0f;
            }
            // Locale.US forces a dot decimal separator on every device.
            String result = String.format(Locale.US, "%.2f", rate);
            return result;
        } catch (Exception e) {
            // Any parse failure is printed and turned into "0.00".
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * A null or empty tag becomes "" so it can be appended to the label directly.
     */
    public String getTag() {
        return TextUtils.isEmpty(tag) ? "" : tag;
    }

    public String getKeyword() {
        return TextUtils.isEmpty(keyword) ? "" : keyword;
    }

    /**
     * Delegates unchanged to the parent.
     */
    @Override
    public String toReportString() {
        return super.toReportString();
    }

    /**
     * Five parts joined by "&": title2, blank when null, empty or the text "null", then "搜索", the
     * keyword and "单曲", with both fixed labels present only when a keyword is set, and last the
     * tag. For example, title2 "T", keyword "k" and an empty tag give "T&搜索&k&单曲&". With nothing
     * set the result is "&&&&".
     */
    public String getLabel() {
        return String.format("%s&%s&%s&%s&%s",
                !TextUtils.isEmpty(getTitle2())
                        &&
                        !getTitle2().equals("null")
                        ?
                        getTitle2()
                        :
                        "",
                !TextUtils.isEmpty(getKeyword())
                        ?
                        "搜索"
                        :
                        "",
                getKeyword(),
                !TextUtils.isEmpty(getKeyword())
                        ?
                        "单曲"
                        :
                        "",
                getTag()
        );
    }
}
