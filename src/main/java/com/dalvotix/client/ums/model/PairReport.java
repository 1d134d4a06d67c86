/*
 * Detail record that carries two free-text values and a flag. It joins the two values with "&" as
 * its detail and maps the flag to status "1" or "2".
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.DetailRecord;

public class PairReport extends DetailRecord {
    private String first;
    private String second;
    private boolean flag;

    public PairReport(String source, String category, String action, String content, String extraData, String startTime, String endTime, String location, String first, String second, boolean flag, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    /**
     * Short form that keeps source, category, both values, the flag and the error count. It sends
     * null for the remaining six parent fields.
     */
    public PairReport(String source, String category, String first, String second, boolean flag, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * The values are not sanitized. String.format writes null as "null", so with both values unset
     * the detail is "null&null".
     */
    public String getDetail() {
        return String.format("%s&%s",
                getFirst(),
                getSecond()
        );
    }

    /**
     * Returns "1" when the flag is set and "2" when it is clear.
     */
    public String getStatusCode() {
        return isFlag() ? String.valueOf(1) : String.valueOf(2);
    }
}
