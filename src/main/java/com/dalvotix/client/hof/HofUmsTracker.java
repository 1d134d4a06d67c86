/*
 * Sends hall-of-fame analytics events through BiDataReportUtil, with one static method per fixed
 * event code, each tagged as a click or an exposure. Only trackClickWithSvar carries data, putting
 * its argument under the key svar1 of a parameter map.
 */
package com.dalvotix.client.hof;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * [名人堂] Tracker
 */
public class HofUmsTracker {

    public static void trackClick2025() {
        BiDataReportUtil.reportAction("2025", "click");
    }

    public static void trackClick2026() {
        BiDataReportUtil.reportAction("2026", "click");
    }

    public static void trackClick2027() {
        BiDataReportUtil.reportAction("2027", "click");
    }

    public static void trackClick2028() {
        BiDataReportUtil.reportAction("2028", "click");
    }

    /** par: svar1 **/
    public static void trackClickWithSvar(String svar1) {
        // Built fresh on each call with this one entry; a null argument is stored as given, since
        // HashMap allows null values.
        Map<String, Object> par = new HashMap<>();
        par.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("2029", "click", par);
    }

    public static void trackExposure2030() {
        BiDataReportUtil.reportAction("2030", "exposure");
    }

    public static void trackExposure2031() {
        BiDataReportUtil.reportAction("2031", "exposure");
    }

    public static void trackExposure2032() {
        BiDataReportUtil.reportAction("2032", "exposure");
    }
}
