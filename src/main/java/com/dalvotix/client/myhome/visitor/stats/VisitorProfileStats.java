/*
 * Static reporters for BiDataReporter, each with a fixed event id and an action label of either
 * "exposure" or "click". reportClick6502 and reportClick6505 put an int type into their params
 * map, so it is boxed to Integer rather than sent as text. clickTypeInt and clickTypeIntB only
 * forward to those two methods. clickAbout sends the literal text "clickAbout" in place of a
 * numeric id.
 */
package com.dalvotix.client.myhome.visitor.stats;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReporter;

/**
 * UMS统计上报
 */
public class VisitorProfileStats {
    public static void reportExposure6501() {
        // Methods named reportExposure send the action label "exposure", and methods named
        // reportClick send "click".
        BiDataReporter.report("6501", "exposure");
    }

    public static void reportClick6502(int type) {
        Map<String, Object> params = new HashMap<>();
        // The int argument is autoboxed to Integer when put under the key type.
        params.put("type",type);
        BiDataReporter.reportWithParams("6502", "click",params);
    }

    public static void reportClick6504() {
        BiDataReporter.report("6504", "click");
    }

    public static void reportClick6505(int type) {
        Map<String, Object> params = new HashMap<>();
        // Same params shape as reportClick6502, with a different id.
        params.put("type",type);
        BiDataReporter.reportWithParams("6505", "click",params);
    }

    public static void reportClick6506() {
        BiDataReporter.report("6506", "click");
    }

    public static void reportExposure6507() {
        BiDataReporter.report("6507", "exposure");
    }

    public static void reportClick6508() {
        BiDataReporter.report("6508", "click");
    }

    public static void reportExposure6509() {
        BiDataReporter.report("6509", "exposure");
    }

    public static void reportClick6510() {
        BiDataReporter.report("6510", "click");
    }

    public static void reportExposure6511() {
        BiDataReporter.report("6511", "exposure");
    }

    public static void reportClick6512() {
        BiDataReporter.report("6512", "click");
    }

    public static void reportClick6513() {
        BiDataReporter.report("6513", "click");
    }

    public static void reportExposure6514() {
        BiDataReporter.report("6514", "exposure");
    }

    public static void reportClick6515() {
        BiDataReporter.report("6515", "click");
    }

    public static void reportExposure6516() {
        BiDataReporter.report("6516", "exposure");
    }

    public static void reportClick6517() {
        BiDataReporter.report("6517", "click");
    }

    public static void reportExposure6518() {
        BiDataReporter.report("6518", "exposure");
    }

    public static void reportClick6519() {
        BiDataReporter.report("6519", "click");
    }

    public static void reportClick6520() {
        BiDataReporter.report("6520", "click");
    }

    public static void reportClick6521() {
        BiDataReporter.report("6521", "click");
    }

    public static void reportClick6522() {
        BiDataReporter.report("6522", "click");
    }

    public static void reportClick6523() {
        BiDataReporter.report("6523", "click");
    }

    public static void reportClick6524() {
        BiDataReporter.report("6524", "click");
    }

    public static void reportClick6525() {
        BiDataReporter.report("6525", "click");
    }

    public static void reportClick6526() {
        BiDataReporter.report("6526", "click");
    }

    public static void reportClick6527() {
        BiDataReporter.report("6527", "click");
    }

    public static void reportClick6528() {
        BiDataReporter.report("6528", "click");
    }

    public static void reportClick6529() {
        BiDataReporter.report("6529", "click");
    }

    public static void reportClick6530() {
        BiDataReporter.report("6530", "click");
    }

    public static void reportClick6531() {
        BiDataReporter.report("6531", "click");
    }

    public static void reportExposure8001(){
        // 8001 and 8002 follow the same exposure and click pattern as the 65xx reports.
        BiDataReporter.report("8001", "exposure");
    }

    public static void reportClick8002(){
        BiDataReporter.report("8002", "click");
    }

    public static void clickTypeInt(int type) {
        // Forwards the type unchanged, so it produces exactly the 6502 report.
        reportClick6502(type);
    }

    public static void clickTypeIntB(int type) {
        // Forwards the type unchanged, so it produces exactly the 6505 report.
        reportClick6505(type);
    }

    /** The settings (about) icon of the "me" page; its event id is not known. */
    public static void clickAbout() {
        // The id argument here is the text clickAbout, with the action label "click".
        BiDataReporter.report("clickAbout", "click");
    }
}
