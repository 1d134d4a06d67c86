/*
 * Static helpers, each sending one fixed event id to BiDataReporter. Every action label is "click"
 * except reportComment6021, which uses "comment". Methods with arguments build a new HashMap under
 * fixed keys (type, sty, mixsongid, xxid) and call reportWithParams; the others call report with
 * no params. No state is kept between calls.
 */
package com.dalvotix.client.myhome.visitor.stats;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReporter;

/**
 * UMS统计上报
 */
public class VisitorCommentStats {
    public static void reportClick6002(String type) {
        // A new map is built on each call, so separate reports never share params.
        Map<String, Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReporter.reportWithParams("6002", "click",params);
    }

    public static void reportClick6003(){
        BiDataReporter.report("6003", "click");
    }

    public static void reportClick6005() {
        BiDataReporter.report("6005", "click");
    }

    public static void reportClick6004() {
        BiDataReporter.report("6004", "click");
    }

    public static void reportClick6006(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReporter.reportWithParams("6006", "click",params);
    }

    public static void reportClick6007() {
        BiDataReporter.report("6007", "click");
    }

    public static void reportClick6008() {
        BiDataReporter.report("6008", "click");
    }

    public static void reportClick6009() {
        BiDataReporter.report("6009", "click");
    }

    public static void reportClick6010() {
        BiDataReporter.report("6010", "click");
    }

    public static void reportClick6011() {
        BiDataReporter.report("6011", "click");
    }

    public static void reportClick6012() {
        BiDataReporter.report("6012", "click");
    }

    public static void reportClick6014() {
        BiDataReporter.report("6014", "click");
    }

    public static void reportClick6015() {
        BiDataReporter.report("6015", "click");
    }

    public static void reportClick6016() {
        BiDataReporter.report("6016", "click");
    }

    public static void reportClick6017() {
        BiDataReporter.report("6017", "click");
    }

    public static void reportClick6018(String sty, String type, String mixsongid){
        Map<String, Object> params = new HashMap<>();
        // Three params are sent (sty, type and mixsongid), each passed through unchanged.
        params.put("sty",sty);
        params.put("type",type);
        params.put("mixsongid",mixsongid);
        BiDataReporter.reportWithParams("6018", "click",params);
    }

    public static void reportClick6019(String xxId, String type){
        Map<String, Object> params = new HashMap<>();
        // The xxId argument is sent under the lowercase key xxid, as in reportClick6020 and
        // reportClick6022.
        params.put("xxid",xxId);
        params.put("type",type);
        BiDataReporter.reportWithParams("6019", "click",params);
    }

    public static void reportClick6020(String xxId, String type){
        Map<String, Object> params = new HashMap<>();
        params.put("xxid",xxId);
        params.put("type",type);
        BiDataReporter.reportWithParams("6020", "click",params);
    }

    public static void reportClick6022(String xxId, String type){
        Map<String, Object> params = new HashMap<>();
        params.put("xxid",xxId);
        params.put("type",type);
        BiDataReporter.reportWithParams("6022", "click",params);
    }

    public static void reportComment6021() {
        // The only report in this class whose action label is "comment" rather than "click".
        BiDataReporter.report("6021", "comment");
    }

}
