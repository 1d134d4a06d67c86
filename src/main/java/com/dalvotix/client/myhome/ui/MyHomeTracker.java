/*
 * Reports home-page user actions through BiDataReportUtil, with one static method per event. Each
 * method passes a fixed event id and an action kind, either "exposure" or "click". Methods that
 * take arguments copy them into a fresh HashMap under the keys "type", "ivar1" and "sty" and call
 * reportActionWithParams; the others call reportAction. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.dalvotix.client.myhome.ui;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class MyHomeTracker {
    public static void trackHomeExposure() {
        BiDataReportUtil.reportAction("9501", "exposure");
    }

    public static void trackTypeClick(String type) {
        // A new map is built on each call, so no parameters carry over from an earlier event.
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("9502", "click", map);
    }

    public static void trackActionClick() {
        BiDataReportUtil.reportAction("9503", "click");
    }

    public static void trackOtherClick() {
        BiDataReportUtil.reportAction("9504", "click");
    }

    public static void trackStyledTypeClick(int id, String type, String sty){
        Map<String,Object> params = new HashMap<>();
        // The int id is boxed into the Object map under "ivar1". Every method below that takes an
        // id uses the same key.
        params.put("ivar1", id);
        params.put("type",type);
        params.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("9505","click",params);
    }

    public static void trackIndexedClick(int id,String sty){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",id);
        params.put("sty",sty);
        BiDataReportUtil.reportActionWithParams("9506","click",params);
    }

    public static void trackIndexedExposure(int id,String sty){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",id);
        params.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("9507","exposure",params);
    }

    /**
     * Sends the same parameter map as trackIndexedClick; only the event id differs.
     */
    public static void trackIndexedStyleClick(int id,String sty){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",id);
        params.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("9508","click",params);
    }

    public static void trackSecondaryExposure(){
        BiDataReportUtil.reportAction("9509","exposure");
    }

    public static void trackSecondaryClick(){
        BiDataReportUtil.reportAction("9510","click");
    }

    /* Promotion-card and VIP events; their event ids are not known, so each is reported under its name. */
    public static void trackPromotionConfirm(int id, String sty) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", id);
        params.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("trackPromotionConfirm", "click", params);
    }

    public static void trackPromotionDialogShow(int id, String sty) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", id);
        params.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("trackPromotionDialogShow", "exposure", params);
    }

    public static void trackBuyVipClick() {
        BiDataReportUtil.reportAction("trackBuyVipClick", "click");
    }
}
