/*
 * Report item pairing two strings with a boolean flag, which getCode turns into "1" or "2".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportItem;
import com.dalvotix.client.ums.params.CommonParams;

public class PairReport extends ReportItem {
    private String first;
    private String second;
    /**
     * Package-private, so code in the same package can access it directly.
     */
    boolean flag;

    public PairReport(String s, String s1, String s2, String s3, String s4, String first, String second, boolean flag) {
        super(s, s1, s2, s3, s4);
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

    public boolean getFlag() {
        return flag;
    }

    /**
     * Each part goes through CommonParams.escapeParam first, and only then are the parts joined
     * with a single "&".
     */
    public String formatPair() {
        return String.format("%s&%s", CommonParams.escapeParam(getFirst()), CommonParams
                .escapeParam(getSecond()));
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }
}
