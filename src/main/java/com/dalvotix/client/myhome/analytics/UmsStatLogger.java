/*
 * Sends the 7000-series BI events through BiDataReportUtil, pairing each event id with "exposure"
 * or "click". Methods without arguments call reportAction. Those taking a type put it under the
 * single key "type" in a new HashMap and call reportActionWithParams. The class holds no state, so
 * calls are independent and can come in any order.
 */
package com.dalvotix.client.myhome.analytics;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReportUtil;

/**
 * ums 7000 bi埋点
 */
public class UmsStatLogger {

    public static void reportExposure7001(){
        BiDataReportUtil.reportAction("7001","exposure");
    }

    public static void reportExposure7002(){
        BiDataReportUtil.reportAction("7002","exposure");
    }

    /**
     * Ids 7003, 7004, 7007 and 7008 share this shape and differ only in the id; the caller's type
     * string is sent as given, including null.
     */
    public static void reportClick7003(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("7003","click",params);
    }

    public static void reportClick7004(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("7004","click",params);
    }

    public static void reportClick7007(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("7007","click",params);
    }

    public static void reportClick7008(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("7008","click",params);
    }

    /**
     * Ids 7009 to 7011 carry no parameters at all, so only the id and the "click" kind are
     * reported.
     */
    public static void reportClick7009(){
        BiDataReportUtil.reportAction("7009","click");
    }

    public static void reportClick7010(){
        BiDataReportUtil.reportAction("7010","click");
    }

    public static void reportClick7011(){
        BiDataReportUtil.reportAction("7011","click");
    }


}
