/*
 * Holds stateless static helpers. Each one sends one fixed event id with an action type of "click"
 * or "exposure" through BiDataReportUtil.reportAction. Callers pick a helper by its numeric id.
 */
package com.dalvotix.client.musicbox.ui;

import com.dalvotix.client.ums.BiDataReportUtil;

public class UmsReporter {
    public static void reportClick2101() {
        BiDataReportUtil.reportAction("2101", "click");
    }

    public static void reportExposure2102() {
        BiDataReportUtil.reportAction("2102", "exposure");
    }

    public static void reportClick2103() {
        BiDataReportUtil.reportAction("2103", "click");
    }

    public static void reportExposure2104() {
        BiDataReportUtil.reportAction("2104", "exposure");
    }

    public static void reportClick2105() {
        BiDataReportUtil.reportAction("2105", "click");
    }

    public static void reportClick2106() {
        BiDataReportUtil.reportAction("2106", "click");
    }

    public static void reportClick2107() {
        BiDataReportUtil.reportAction("2107", "click");
    }
}
