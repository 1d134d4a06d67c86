/*
 * Reports statistics events for the one-key login flow, one static method per event, by passing a
 * fixed event id and an action kind of either "exposure" or "click" to BiDataReportUtil. The class
 * keeps no state, so the methods can be called in any order and from any screen. Three methods,
 * for events 2006, 2010 and 2019, also take an int and send it as extra data through
 * reportActionWithParams.
 */
package com.dalvotix.client.login.onekey;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/** Reports statistics events of the one-key login flow. */
public class OneKeyLoginHelper {

    /**
     * Sends event "2001" with the action kind "exposure". Like every no-argument method here, it
     * sends only the id and the kind, with no extra data.
     */
    public static void reportExposure2001(){
        BiDataReportUtil.reportAction("2001", "exposure");
    }

    public static void reportClick2002(){
        BiDataReportUtil.reportAction("2002", "click");
    }

    public static void reportClick2003(){
        BiDataReportUtil.reportAction("2003", "click");
    }

    public static void reportClick2004(){
        BiDataReportUtil.reportAction("2004", "click");
    }

    public static void reportClick2005(){
        BiDataReportUtil.reportAction("2005", "click");
    }

    /**
     * Differs from the plain click methods because the caller's int is attached. For example,
     * reportClick2006(3) sends id "2006", kind "click" and the map {type=3}.
     */
    public static void reportClick2006(int type){
        // A new map is built on each call, so one report never carries values from an earlier one.
        Map<String, Object> map = new HashMap<>();
        // The int is autoboxed to an Integer under the key "type". Events 2010 and 2019 use the
        // same key.
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2006", "click", map);
    }

    public static void reportExposure2007(){
        BiDataReportUtil.reportAction("2007", "exposure");
    }

    public static void reportExposure2008(){
        BiDataReportUtil.reportAction("2008", "exposure");
    }

    public static void reportClick2009(){
        BiDataReportUtil.reportAction("2009", "click");
    }

    /**
     * Same map shape as reportClick2006, with only the event id changed to "2010".
     */
    public static void reportClick2010(int type){
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2010", "click", map);
    }

    public static void reportClick2011(){
        BiDataReportUtil.reportAction("2011", "click");
    }

    public static void reportClick2012(){
        BiDataReportUtil.reportAction("2012", "click");
    }

    public static void reportExposure2013(){
        BiDataReportUtil.reportAction("2013", "exposure");
    }

    public static void reportClick2014(){
        BiDataReportUtil.reportAction("2014", "click");
    }

    public static void reportClick2015(){
        BiDataReportUtil.reportAction("2015", "click");
    }

    public static void reportExposure2016(){
        BiDataReportUtil.reportAction("2016", "exposure");
    }

    public static void reportClick2017(){
        BiDataReportUtil.reportAction("2017", "click");
    }

    public static void reportClick2018(){
        BiDataReportUtil.reportAction("2018", "click");
    }

    /**
     * Same map shape as reportClick2006, with only the event id changed to "2019".
     */
    public static void reportClick2019(int type){
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("2019", "click", map);
    }

    public static void reportExposure2020(){
        BiDataReportUtil.reportAction("2020", "exposure");
    }

    public static void reportClick2021(){
        BiDataReportUtil.reportAction("2021", "click");
    }

    public static void reportClick2022(){
        BiDataReportUtil.reportAction("2022", "click");
    }

    /**
     * Plain click event with no extra data, like the other no-argument click methods.
     */
    public static void reportClick2023(){
        BiDataReportUtil.reportAction("2023", "click");
    }
}
