/*
 * Static, stateless helpers that send vlog analytics events through BiDataReportUtil. Each method
 * sends its own fixed event id, from 20089 to 20100, with an action type of exposure, statistics
 * or click. Methods that carry data build a fresh map with the pid, label or action under ivar1.
 */
package com.dalvotix.client.vlog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReportUtil;

/**
 * Reports vlog statistics events.
 */
public class VlogTracker {
    public static void exposeVlogPage(String pid) {
        // A new map on each call, so no parameters carry over from one event to the next.
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", pid);
        BiDataReportUtil.reportActionWithParams("20089", "exposure", params);
    }

    public static void trackStatistics() {
        BiDataReportUtil.reportAction("20090", "statistics");
    }

    /**
     * Sends the pid under ivar1 and the style under sty in one event.
     */
    public static void clickVlogWithStyle(String pid, String stype) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", pid);
        params.put("sty", stype);
        BiDataReportUtil.reportActionWithParams("20091", "click", params);
    }

    public static void clickVlogItem(String pid) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", pid);
        BiDataReportUtil.reportActionWithParams("20092", "click", params);
    }

    public static void exposeVlogTab() {
        BiDataReportUtil.reportAction("20093", "exposure");

    }

    public static void clickVlogButton(String label) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", label);
        BiDataReportUtil.reportActionWithParams("20094", "click", params);
    }

    public static void clickVlogTab() {
        BiDataReportUtil.reportAction("20095", "click");
    }

    public static void clickVlogAction(String actionName) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", actionName);
        BiDataReportUtil.reportActionWithParams("20096", "click", params);
    }

    public static void exposeVlogItem(String pid) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", pid);
        BiDataReportUtil.reportActionWithParams("20097", "exposure", params);
    }

    public static void clickVlogCard(String label) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", label);
        BiDataReportUtil.reportActionWithParams("20098", "click", params);
    }

    public static void clickVlogShare(String label) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", label);
        BiDataReportUtil.reportActionWithParams("20099", "click", params);
    }

    /**
     * TextUtils.isEmpty is true for both null and an empty string, and either one sends event
     * 20100 with no parameters. Any other action, such as "share", is sent under ivar1.
     */
    public static void clickVlogOptional(String action) {
        if (TextUtils.isEmpty(action)) {
            BiDataReportUtil.reportAction("20100", "click");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("ivar1", action);
            BiDataReportUtil.reportActionWithParams("20100", "click", params);
        }

    }
}
