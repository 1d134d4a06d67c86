/*
 * Static helpers that pack their arguments into a map and send it through BiDataReportUtil under a
 * fixed event id: 20106 for exposures, 20105 and 20104 for clicks. The first two share one field
 * layout; logTypeClick sends only type, ivar2 and ivar3.
 */
package com.dalvotix.client.dialog;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * UMS埋点上报
 */
public class UmsLogger {

    /**
     * 曝光事件上报
     */
    public static void logExposure(String state, String type, String ivar1, 
                                   String sty, String ivar2, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("type", type);
        map.put("ivar1", ivar1);
        // sty is left out when null, while the other fields are always put, even as null values,
        // which HashMap accepts.
        if (sty != null) {
            map.put("sty", sty);
        }
        map.put("ivar2", ivar2);
        map.put("ivar3", ivar3);
        BiDataReportUtil.reportActionWithParams("20106", "exposure", map);
    }

    /**
     * 点击事件上报
     */
    public static void logClick(String state, String type, String ivar1, 
                                String sty, String ivar2, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("type", type);
        map.put("ivar1", ivar1);
        if (sty != null) {
            map.put("sty", sty);
        }
        map.put("ivar2", ivar2);
        map.put("ivar3", ivar3);
        BiDataReportUtil.reportActionWithParams("20105", "click", map);
    }

    /**
     * 点击事件上报
     */
    public static void logTypeClick(String type, String ivar2, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("ivar2", ivar2);
        map.put("ivar3", ivar3);
        BiDataReportUtil.reportActionWithParams("20104", "click", map);
    }
}
