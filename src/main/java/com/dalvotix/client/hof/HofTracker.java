/*
 * Sends fixed analytics events through BiDataReporter: each method reports one hard-coded event id
 * with the action "click" or "exposure", and one also passes a parameter.
 */
package com.dalvotix.client.hof;

import com.dalvotix.client.ums.BiDataReporter;

import java.util.HashMap;
import java.util.Map;

public class HofTracker {
    public static void trackClick2024(){
        BiDataReporter.report("2024","click");
    }
    public static void trackClick2025(){
        BiDataReporter.report("2025","click");
    }
    public static void trackClick2026(){
        BiDataReporter.report("2026","click");
    }
    public static void trackClick2027(){
        BiDataReporter.report("2027","click");
    }
    public static void trackClick2028(){
        BiDataReporter.report("2028","click");
    }
    public static void trackExposure2030(){
        BiDataReporter.report("2030","exposure");
    }
    public static void trackExposure2031(){
        BiDataReporter.report("2031","exposure");
    }
    public static void trackExposure2032(){
        BiDataReporter.report("2032","exposure");
    }
    /**
     * Puts the given value in a new map under the key "svar1" and reports it with event id "2029"
     * as a click; a null value goes into the map as is.
     */
    public static void trackClickWithSvar(String svar1){
        Map<String,Object>params = new HashMap<>();
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("2029","click",params);
    }
}
