/*
 * Sends analytics events for the musician task screens. Each public static method makes one call
 * to BiDataReporter, with a fixed event id and the action string "click" or "exposure". Methods
 * that take arguments copy them into a new HashMap under fixed keys and call reportWithParams.
 * Methods without arguments call report. The class has no fields, so calls share no state and may
 * be made in any order; a caller picks the method that matches the event it records.
 */
package com.dalvotix.client.myhome.musiciantask;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReporter;

/**
 * The class holds only static methods and keeps no fields, so there is never a reason to create an
 * instance.
 */
public class MusicianTaskStats {
    /**
     * The argument goes under the key tab, not type. The methods through track4330 share this
     * shape and differ only in the event id. A null argument is stored as a null value, because
     * HashMap accepts null values, and it is passed on unchanged.
     */
    public static void track4325(String type) {
        // Each call builds its own map, so no other call in this class touches the map the
        // reporter receives.
        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4325", "click", params);
    }

    public static void track4326(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4326", "click", params);
    }

    public static void track4327(String type) {

        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4327", "click", params);
    }

    public static void track4328(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4328", "click", params);
    }

    public static void track4329(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4329", "click", params);
    }

    public static void track4330(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", type);
        BiDataReporter.reportWithParams("4330", "click", params);
    }

    /**
     * This passes no parameter map, so the id and the action make up the whole event.
     */
    public static void track4332() {
        BiDataReporter.report("4332", "click");
    }

    /**
     * This is an exposure event; the second argument is the only thing that sets it apart from the
     * click events around it.
     */
    public static void track4333() {
        BiDataReporter.report("4333", "exposure");
    }
    public static void track4334() {
        BiDataReporter.report("4334", "click");
    }


    public static void track4335() {
        BiDataReporter.report("4335", "click");
    }

    public static void track4336() {
        BiDataReporter.report("4336", "click");
    }
    /**
     * Unlike track4325 to track4330, the argument is stored under the key type. Renaming the Java
     * parameter leaves the reported key unchanged; only the key string decides it.
     */
    public static void track4337(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("4337", "click", params);
    }


    public static void track4338(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("4338", "click", params);
    }
    public static void track4349() {
        BiDataReporter.report("4349", "click");
    }

    public static void track4350() {
        BiDataReporter.report("4350", "click");
    }
    /**
     * track4351 and track4352 report exposure, while their neighbours report click. The action
     * string decides the kind, not the method's place in the file.
     */
    public static void track4351() {
        BiDataReporter.report("4351", "exposure");
    }
    public static void track4352() {
        BiDataReporter.report("4352", "exposure");
    }
    public static void track4353() {
        BiDataReporter.report("4353", "click");
    }

    /**
     * This uses the same key, type, as track4337 and track4338.
     */
    public static void track4354(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("4354", "click", params);
    }
    /**
     * 音豆明细页面曝光
     */
    public static void track4358() {
        BiDataReporter.report("4358", "exposure");
    }
    /**
     * This reports a click under its own id, while track4358 above reports an exposure.
     */
    public static void track4359() {
        BiDataReporter.report("4359", "click");
    }
    /**
     * 音豆明细页-帮助-点击
     */
    public static void track4360() {
        BiDataReporter.report("4360", "click");
    }
    public static void track4361() {
        BiDataReporter.report("4361", "exposure");
    }
    public static void track4362() {
        BiDataReporter.report("4362", "click");
    }
    public static void track4363() {
        BiDataReporter.report("4363", "click");
    }
    public static void track4364() {
        BiDataReporter.report("4364", "click");
    }
    /**
     * This exposure event sends four keys. The signature order (type, tab, ivar3, svar1) differs
     * from the put order, so callers must match arguments by their position in the signature. The
     * put order has no effect, since HashMap keeps no insertion order.
     */
    public static void track4365(String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4365", "exposure", params);
    }


    /**
     * This adds ivar1 in front of the keys used by track4365. track4367, track4368, track4370 and
     * track4371 take the same five arguments in the same order; only the id and the action differ,
     * and track4370 reports exposure.
     */
    public static void track4366(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4366", "click", params);
    }
    public static void track4367(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4367", "click", params);
    }

    public static void track4368(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4368", "click", params);
    }

    /**
     * This omits svar1. track4369, track4372, track4373 and track4374 each send four keys, and
     * track4374 is the exposure among them.
     */
    public static void track4369(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        BiDataReporter.reportWithParams("4369", "click", params);
    }

    public static void track4370(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4370", "exposure", params);
    }

    public static void track4371(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        params.put("svar1",svar1);
        BiDataReporter.reportWithParams("4371", "click", params);
    }

    public static void track4372(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        BiDataReporter.reportWithParams("4372", "click", params);
    }


    public static void track4373(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        BiDataReporter.reportWithParams("4373", "click", params);
    }


    public static void track4374(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        BiDataReporter.reportWithParams("4374", "exposure", params);
    }

    /**
     * This is the only method that sends ivar2, which comes second in the signature, between ivar1
     * and type. A call copied from track4366, which also takes five strings, would compile but put
     * each value after ivar1 under the wrong key; for example, the type value would be sent as
     * ivar2.
     */
    public static void track4375(String ivar1, String ivar2, String type, String tab, String ivar3) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("type", type);
        params.put("ivar2", ivar2);
        params.put("ivar3", ivar3);
        params.put("tab", tab);
        BiDataReporter.reportWithParams("4375", "click", params);
    }


    /**
     * This exposure event carries svar1 as its only key.
     */
    public static void track4376(String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("svar1", svar1);
        BiDataReporter.reportWithParams("4376", "exposure", params);
    }
    /**
     * track4377 to track4379 are clicks without parameters, and track4380 and track4381 that
     * follow are exposures.
     */
    public static void track4377() {
        BiDataReporter.report("4377", "click");
    }

    public static void track4378() {
        BiDataReporter.report("4378", "click");
    }

    public static void track4379() {
        BiDataReporter.report("4379", "click");
    }

    public static void track4380() {
        BiDataReporter.report("4380", "exposure");
    }
    public static void track4381() {
        BiDataReporter.report("4381", "exposure");
    }

}
