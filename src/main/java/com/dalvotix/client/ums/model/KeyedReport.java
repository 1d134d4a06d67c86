/*
 * Detail record that stores a title, an album value and a source id. getPercent reads the source
 * id, returned through placeholder, and the album as integers and divides album by source id into
 * a two-decimal share. getLabel exposes the title but blanks out missing titles and the literal
 * text "null".
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.DetailRecord;

import java.util.Locale;

public class KeyedReport extends DetailRecord {
    private String title4;
    private String album;
    private String sourceId;

    public KeyedReport(String source, String category, String action, String content, String extraData, String startTime, String endTime, String location, String sourceId, String album, String title4, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
        this.title4 = title4;
        this.album = album;
        this.sourceId = sourceId;
    }

    /**
     * Short form: the six optional parent fields are passed as null, while the source id, album,
     * title and error count are kept.
     */
    public KeyedReport(String source, String category, String sourceId, String album, String title4, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
        this.title4 = title4;
        this.album = album;
        this.sourceId = sourceId;
    }

    public String getAlbum() {
        return album;
    }

    public String getTitle4() {
        return title4;
    }

    /**
     * Returns the source id; getPercent parses it as the denominator.
     */
    @Override
    public String placeholder() {
        return sourceId;
    }

    // Share of the total; 98% and above counts as complete
    public String getPercent() {
        // A missing total or album value short-circuits to "0.00" before any parsing happens.
        if (TextUtils.isEmpty(placeholder())
                ||
                TextUtils.isEmpty(getAlbum())) {
            return "0.00";
        }
        try {
            // Both values must be decimal integers; any other text throws and is caught below. For
            // example, source id "200" and album "150" give 150/200 = 0.75, shown as "0.75".
            int total = Integer.parseInt(placeholder());
            int cur = Integer.parseInt(getAlbum());

            if (total <= 0 || cur <= 0) return "0.00";

            // Multiplying by 1.0f forces float division. Integer division would give 0 whenever
            // cur is below total.
            float rate = cur * 1.0f / total;
            // For example, 197/200 = 0.985 is snapped to 1.0 and printed "1.00". Ratios above 1
            // also end at "1.00".
            if (rate >= 0.98f) {
                rate = 1.0f;
            } else if (rate <= 0.0f) {
                rate = 0.0f;
            }
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            String result = String.format(Locale.US, "%.2f", rate);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * Delegates unchanged to the parent.
     */
    @Override
    public String toReportString() {
        return super.toReportString();
    }

    /**
     * Returns title4 unless it is null, empty or the exact text "null", in which case it returns
     * "".
     */
    public String getLabel() {
        return String.format("%s",
                !TextUtils.isEmpty(getTitle4())
                        &&
                        !getTitle4().equals("null")
                        ?
                        getTitle4()
                        :
                        ""
        );
    }
}
