/*
 * Static click reporters for BiDataReporter, each with its event id fixed in the body. Methods
 * that take arguments put them into a new HashMap and call reportWithParams, and the rest call
 * report. Only reportClick5006, 5018, 5019 and 5020 carry params.
 */
package com.dalvotix.client.myhome.visitor.stats;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReporter;

/**
 * UMS统计上报
 */

public class VisitorFeedStats {
    public static void reportClick5003() {
        BiDataReporter.report("5003", "click");
    }

    public static void reportClick5004() {
        BiDataReporter.report("5004", "click");
    }

    public static void reportClick5002() {
        BiDataReporter.report("5002", "click");
    }

    public static void reportClick5006(String type) {
        // The single type argument is sent under the key type.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("5006", "click",params);
    }

    public static  void reportClick5007() {
        BiDataReporter.report("5007", "click");
    }

    public static  void reportClick5008() {
        BiDataReporter.report("5008", "click");
    }

    public static  void reportClick5009() {
        BiDataReporter.report("5009", "click");
    }

    public static  void reportClick5010() {
        BiDataReporter.report("5010", "click");
    }

    public static  void reportClick5011() {
        BiDataReporter.report("5011", "click");
    }

    public static  void reportClick5014() {
        BiDataReporter.report("5014", "click");
    }

    public static  void reportClick5015() {
        BiDataReporter.report("5015", "click");
    }

    public static  void reportClick5016() {
        BiDataReporter.report("5016", "click");
    }

    public static  void reportClick5017() {
        BiDataReporter.report("5017", "click");
    }

    public static void reportClick5018(String sty, String type, String mixsongid){
        // Each of sty, type and mixsongid goes into the map unchanged, under a key of the same
        // name.
        Map<String, Object> params = new HashMap<>();
        params.put("sty",sty);
        params.put("type",type);
        params.put("mixsongid",mixsongid);
        BiDataReporter.reportWithParams("5018", "click",params);
    }

    public static void reportClick5019(String sty, String mvId){
        Map<String, Object> params = new HashMap<>();
        // The mvId argument is sent under the lowercase key mvid; since a HashMap keeps no order,
        // the order of the puts does not matter.
        params.put("mvid",mvId);
        params.put("sty",sty);
        BiDataReporter.reportWithParams("5019", "click",params);
    }

    public static void reportClick5020(String xxId, String type){
        Map<String, Object> params = new HashMap<>();
        params.put("type",type);
        // The xxId argument is sent under the lowercase key xxid.
        params.put("xxid",xxId);
        BiDataReporter.reportWithParams("5020", "click",params);
    }

    public static void reportClick5021(){
        BiDataReporter.report("5021", "click");
    }
}
