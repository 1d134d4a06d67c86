package com.dalvotix.client.farm;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Click events of the circle post cards, reported by their event number.
 */
public class FarmStatistics {

    public static void reportClick20252() {
        BiDataReportUtil.reportAction("20252", "click");
    }

    /** An image of a post was opened. */
    public static void reportImageClick() {
        BiDataReportUtil.reportAction("20253", "click");
    }

    public static void reportClick20254() {
        BiDataReportUtil.reportAction("20254", "click");
    }

    public static void reportClick20255() {
        BiDataReportUtil.reportAction("20255", "click");
    }

    public static void reportClick20256() {
        BiDataReportUtil.reportAction("20256", "click");
    }

    public static void reportClick20257() {
        BiDataReportUtil.reportAction("20257", "click");
    }

    /** A post opened from a list: its source path under "fo" and the post id under "tzid". */
    public static void reportClick20258(String source, String postId) {
        Map<String, Object> params = new HashMap<>();
        params.put("fo", source);
        params.put("tzid", postId);
        BiDataReportUtil.reportActionWithParams("20258", "click", params);
    }
}
