package com.dalvotix.client.login.onekey;

import com.dalvotix.client.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers around UmsAgent.onEvent. Each method reports one fixed event id with the kind
 * "exposure" or "click". Ids 2008 to 2015 are the ones sent by the phone registration and check
 * pages.
 */
public class OneKeyLoginStatistics {
    public static void exposure2001() {
        UmsAgent.onEvent("2001", "exposure");
    }

    public static void click2002() {
        UmsAgent.onEvent("2002", "click");
    }

    public static void click2003() {
        UmsAgent.onEvent("2003", "click");
    }

    public static void click2004() {
        UmsAgent.onEvent("2004", "click");
    }

    public static void click2005() {
        UmsAgent.onEvent("2005", "click");
    }

    /**
     * The type argument goes into a fresh map under the key "type" on every call. click2010 and
     * click2019 follow the same pattern.
     */
    public static void click2006(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        UmsAgent.onEvent("2006", "click", map);
    }

    public static void exposure2007() {
        UmsAgent.onEvent("2007", "exposure");
    }

    public static void phoneRegExposure() {
        UmsAgent.onEvent("2008", "exposure");
    }

    public static void phoneRegOtherClick() {
        UmsAgent.onEvent("2009", "click");
    }

    public static void click2010(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        UmsAgent.onEvent("2010", "click", map);
    }

    public static void phoneRegNextClick() {
        UmsAgent.onEvent("2011", "click");
    }

    public static void phoneRegBackClick() {
        UmsAgent.onEvent("2012", "click");
    }

    public static void phoneCheckExposure() {
        UmsAgent.onEvent("2013", "exposure");
    }

    public static void phoneCheckBackClick() {
        UmsAgent.onEvent("2014", "click");
    }

    public static void phoneCheckResendClick() {
        UmsAgent.onEvent("2015", "click");
    }

    public static void exposure2016() {
        UmsAgent.onEvent("2016", "exposure");
    }

    public static void click2017() {
        UmsAgent.onEvent("2017", "click");
    }

    public static void click2018() {
        UmsAgent.onEvent("2018", "click");
    }

    public static void click2019(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        UmsAgent.onEvent("2019", "click", map);
    }

    public static void exposure2020() {
        UmsAgent.onEvent("2020", "exposure");
    }

    public static void click2021() {
        UmsAgent.onEvent("2021", "click");
    }

    public static void click2022() {
        UmsAgent.onEvent("2022", "click");
    }

    public static void click2023() {
        UmsAgent.onEvent("2023", "click");
    }
}
