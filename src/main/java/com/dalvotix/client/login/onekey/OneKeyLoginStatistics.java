/*
 * Sends fixed analytics events through BiDataReportUtil, with one static method per event id from
 * 2001 to 2023 and no gaps. Each method pairs its id with the kind "exposure" or "click". Three
 * methods, for ids 2006, 2010 and 2019, take an int and send it under the "type" key through
 * reportActionWithParams. The rest call reportAction with no parameters. No state is kept, so the
 * calls are independent and may come in any order.
 */
package com.dalvotix.client.login.onekey;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers around BiDataReportUtil. Each method reports one fixed event id with the kind
 * "exposure" or "click". Ids 2008 to 2015 are the ones sent by the phone registration and check
 * pages.
 */
public class OneKeyLoginStatistics {
    public static void exposure2001() {
        BiDataReportUtil.reportAction("2001", "exposure");
    }

    public static void click2002() {
        BiDataReportUtil.reportAction("2002", "click");
    }

    public static void click2003() {
        BiDataReportUtil.reportAction("2003", "click");
    }

    public static void click2004() {
        BiDataReportUtil.reportAction("2004", "click");
    }

    public static void click2005() {
        BiDataReportUtil.reportAction("2005", "click");
    }

    public static void click2006(int type) {
        // A new map is built on each call, so no parameters carry over between reports.
        Map<String, Object> map = new HashMap<>();
        // The int is boxed to an Integer and passed on unchecked, so click2006(3) sends event 2006
        // with {"type": 3}, and zero or negative values go through as they are.
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2006", "click", map);
    }

    public static void exposure2007() {
        BiDataReportUtil.reportAction("2007", "exposure");
    }

    public static void phoneRegExposure() {
        BiDataReportUtil.reportAction("2008", "exposure");
    }

    public static void phoneRegOtherClick() {
        BiDataReportUtil.reportAction("2009", "click");
    }

    /**
     * Works like click2006 but under id 2010, with the same single "type" key.
     */
    public static void click2010(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2010", "click", map);
    }

    public static void phoneRegNextClick() {
        BiDataReportUtil.reportAction("2011", "click");
    }

    public static void phoneRegBackClick() {
        BiDataReportUtil.reportAction("2012", "click");
    }

    public static void phoneCheckExposure() {
        BiDataReportUtil.reportAction("2013", "exposure");
    }

    public static void phoneCheckBackClick() {
        BiDataReportUtil.reportAction("2014", "click");
    }

    public static void phoneCheckResendClick() {
        BiDataReportUtil.reportAction("2015", "click");
    }

    public static void exposure2016() {
        BiDataReportUtil.reportAction("2016", "exposure");
    }

    public static void click2017() {
        BiDataReportUtil.reportAction("2017", "click");
    }

    public static void click2018() {
        BiDataReportUtil.reportAction("2018", "click");
    }

    /**
     * Same shape as click2006 and click2010, with id 2019.
     */
    public static void click2019(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2019", "click", map);
    }

    public static void exposure2020() {
        BiDataReportUtil.reportAction("2020", "exposure");
    }

    public static void click2021() {
        BiDataReportUtil.reportAction("2021", "click");
    }

    public static void click2022() {
        BiDataReportUtil.reportAction("2022", "click");
    }

    /**
     * Id 2023 is the highest event this class sends.
     */
    public static void click2023() {
        BiDataReportUtil.reportAction("2023", "click");
    }
}
