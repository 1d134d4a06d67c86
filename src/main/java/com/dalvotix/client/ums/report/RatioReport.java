/*
 * Search event report holding a hit count, a total count, a keyword, a title and an artist. It
 * overrides getPlaceholder to return the total count, and computeRatio reads that as its
 * denominator. As a result, the placeholder passed to the constructor is not what this getter
 * gives back. formatSummary builds a five-field "&"-joined line from the keyword, the title and
 * the artist.
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportEvent;

import java.util.Locale;

public class RatioReport extends ReportEvent {
    private String hitCount;
    private String totalCount;
    private String keyword;
    private String title;
    private String artist;

    /**
     * In the arguments totalCount comes before hitCount, the reverse of the field order.
     */
    public RatioReport(String eventId, String deviceId, String type, String subType, String flow, String causeId, String causeType, String streamId, String
            totalCount, String hitCount, String keyword, String title, String artist, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
        this.keyword = keyword;
        this.hitCount = hitCount;
        this.totalCount = totalCount;
        this.title = title;
        this.artist = artist;
    }

    public RatioReport(String eventId, String placeholder, String totalCount, String hitCount, String keyword, String title, String artist, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
        this.keyword = keyword;
        this.hitCount = hitCount;
        this.totalCount = totalCount;
        this.title = title;
        this.artist = artist;
    }

    public String getHitCount() {
        return hitCount;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String getPlaceholder() {
        return totalCount;
    }

    // hit count over total count, two decimals; 0.98 and above counts as 1
    public String computeRatio() {
        float temp = 0.00F;
        if (!TextUtils.isEmpty(getPlaceholder())) {
            boolean b = TextUtils.isEmpty(getHitCount());
            try {
                if (b) {
                    return "0.00";
                } else {
                    // Here hit holds the total count and total holds the hit count, so the result
                    // is hitCount/totalCount; for example, total "50" and hits "40" give 0.8,
                    // which formats as "0.80", while hits "49" give 0.98, which becomes "1.00".
                    int hit = Integer.parseInt(getPlaceholder());
                    int total = Integer.parseInt(getHitCount());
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
                // Non-numeric counts make parseInt throw; the trace is printed and the method ends
                // with "0.00".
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

    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return "";
    }

    public String getArtist() {
        if (!TextUtils.isEmpty(artist)) {
            return artist;
        }
        return "";
    }

    @Override
    public String toQueryString() {
        return super.toQueryString();
    }

    public String formatSummary() {
        // The first fixed marker appears only when a title is set, and the fourth field follows
        // the same rule with its own marker.
        String accompaniment = !TextUtils.isEmpty(getTitle()) ? "搜索" : "";
        if (TextUtils.isEmpty(getKeyword())) {
            return String.format("%s&%s&%s&%s&%s", "", accompaniment, getTitle(), TextUtils.isEmpty(getTitle()) ? "" : "单曲", getArtist());
        } else {
            // A keyword equal to the literal text "null" is blanked; for example, keyword "null"
            // with no title and no artist gives "&&&&".
            String query = getKeyword().equals("null") ? "" : getKeyword();
            return String.format("%s&%s&%s&%s&%s", query, accompaniment, getTitle(), TextUtils.isEmpty(getTitle()) ? "" : "单曲", getArtist());
        }
    }
}
