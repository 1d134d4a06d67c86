/*
 * Reports analytics events for the musician task screens through BiDataReportUtil, with one static
 * method per event. Each method hard-codes an event id string and an action kind, which is either
 * "click" or "exposure". Methods without arguments call reportAction directly. Methods with
 * arguments first copy each argument into a new HashMap under a fixed key (tab, type, ivar1,
 * ivar2, ivar3 or svar1), then call reportActionWithParams. The class keeps no state, so the
 * methods do not depend on one another or on call order.
 */
package com.dalvotix.client.myhome.musiciantask;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 音乐人任务相关埋点上报
 */
public class MusicianTaskUmsLogger {

    /**
     * Stores the caller's value under "tab" and reports a click on 4325. The five methods after it
     * build the same one-key map and differ only in the id, 4326 through 4330. A null tab is put
     * into the map as a null value, and what the report does with it is up to BiDataReportUtil.
     */
    public static void sendTabClick4325(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4325", "click", map);
    }

    public static void sendTabClick4326(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4326", "click", map);
    }

    public static void sendTabClick4327(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4327", "click", map);
    }

    public static void sendTabClick4328(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4328", "click", map);
    }

    public static void sendTabClick4329(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4329", "click", map);
    }

    public static void sendTabClick4330(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4330", "click", map);
    }

    /**
     * Events with no extra fields skip the map and use reportAction; of 4332 to 4336, only 4333 is
     * an exposure and the rest are clicks.
     */
    public static void sendClick4332(){
        BiDataReportUtil.reportAction("4332", "click");
    }

    public static void sendExposure4333(){
        BiDataReportUtil.reportAction("4333", "exposure");
    }

    public static void sendClick4334(){
        BiDataReportUtil.reportAction("4334", "click");
    }

    public static void sendClick4335(){
        BiDataReportUtil.reportAction("4335", "click");
    }

    public static void sendClick4336(){
        BiDataReportUtil.reportAction("4336", "click");
    }

    /**
     * Same one-key pattern as the tab methods, but under "type"; 4338 is identical apart from its
     * id.
     */
    public static void sendTypeClick4337(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("4337", "click", map);
    }

    public static void sendTypeClick4338(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("4338", "click", map);
    }

    /**
     * 4349, 4350 and 4353 are plain clicks, while 4351 and 4352 are plain exposures.
     */
    public static void sendClick4349() {
        BiDataReportUtil.reportAction("4349", "click");
    }



    public static void sendClick4350() {
        BiDataReportUtil.reportAction("4350", "click");
    }

    public static void sendExposure4351() {
        BiDataReportUtil.reportAction("4351", "exposure");
    }

    public static void sendExposure4352() {
        BiDataReportUtil.reportAction("4352", "exposure");
    }

    public static void sendClick4353() {
        BiDataReportUtil.reportAction("4353", "click");
    }

    /**
     * Sends the caller's value as "type" with a click on 4354.
     */
    public static void sendTypeClick4354(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("4354", "click", map);
    }

    /**
     * Plain events again: 4358 and 4361 are exposures, and 4359, 4360 and 4362 to 4364 are clicks.
     */
    public static void sendExposure4358() {
        BiDataReportUtil.reportAction("4358", "exposure");
    }

    public static void sendClick4359() {
        BiDataReportUtil.reportAction("4359", "click");
    }

    public static void sendClick4360() {
        BiDataReportUtil.reportAction("4360", "click");
    }

    public static void sendExposure4361() {
        BiDataReportUtil.reportAction("4361", "exposure");
    }

    public static void sendClick4362() {
        BiDataReportUtil.reportAction("4362", "click");
    }

    public static void sendClick4363() {
        BiDataReportUtil.reportAction("4363", "click");
    }

    public static void sendClick4364() {
        BiDataReportUtil.reportAction("4364", "click");
    }

    /**
     * Builds a four-key map whose put calls run in a different order from the parameters. This
     * does not matter, because a HashMap keeps no insertion order; only the key each argument
     * lands under counts, for example the third argument always goes under "ivar3".
     */
    public static void sendExposure4365(String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4365", "exposure", map);
    }

    /**
     * Five-key map with ivar1 first. 4367, 4368, 4370 and 4371 take the same five arguments in the
     * same order and differ only in id, with 4370 also being an exposure instead of a click.
     */
    public static void sendClick4366(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4366", "click", map);
    }

    public static void sendClick4367(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4367", "click", map);
    }

    public static void sendClick4368(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4368", "click", map);
    }

    /**
     * Same as the five-argument form without svar1, so the map has four keys; 4372, 4373 and the
     * exposure 4374 share this shape.
     */
    public static void sendClick4369(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4369", "click", map);
    }

    public static void sendExposure4370(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4370", "exposure", map);
    }

    public static void sendClick4371(String ivar1, String type, String tab, String ivar3, String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4371", "click", map);
    }

    public static void sendClick4372(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4372", "click", map);
    }

    public static void sendClick4373(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4373", "click", map);
    }

    public static void sendExposure4374(String ivar1, String type, String tab, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4374", "exposure", map);
    }

    /**
     * The only method with ivar2, taken as the second argument, which shifts type, tab and ivar3
     * one place right compared with 4369.
     */
    public static void sendClick4375(String ivar1, String ivar2, String type, String tab, String ivar3) {
        Map<String, Object> map = new HashMap<>();
        map.put("ivar1", ivar1);
        map.put("type", type);
        map.put("ivar2", ivar2);
        map.put("ivar3", ivar3);
        map.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("4375", "click", map);
    }

    /**
     * Reports an exposure on 4376 carrying just "svar1".
     */
    public static void sendSvarExposure4376(String svar1) {
        Map<String, Object> map = new HashMap<>();
        map.put("svar1", svar1);
        BiDataReportUtil.reportActionWithParams("4376", "exposure", map);
    }

    /**
     * Plain events: 4377 to 4379 are clicks, and 4380 and 4381 are exposures.
     */
    public static void sendClick4377() {
        BiDataReportUtil.reportAction("4377", "click");
    }

    public static void sendClick4378() {
        BiDataReportUtil.reportAction("4378", "click");
    }

    public static void sendClick4379() {
        BiDataReportUtil.reportAction("4379", "click");
    }

    public static void sendExposure4380() {
        BiDataReportUtil.reportAction("4380", "exposure");
    }

    public static void sendExposure4381() {
        BiDataReportUtil.reportAction("4381", "exposure");
    }

    /**
     * The ids 20159 to 20162 follow the same plain pattern; 20162 is the only exposure among them.
     */
    public static void sendClick20159() {
        BiDataReportUtil.reportAction("20159", "click");
    }

    public static void sendClick20160() {
        BiDataReportUtil.reportAction("20160", "click");
    }

    public static void sendClick20161() {
        BiDataReportUtil.reportAction("20161", "click");
    }

    public static void sendExposure20162() {
        BiDataReportUtil.reportAction("20162", "exposure");
    }

    /* Publish page events; their event ids are not known, so each is reported under its name. */
    public static void sendPublishPageExposure() {
        // The literal string is what reaches the report, so renaming the method leaves the
        // reported id unchanged.
        BiDataReportUtil.reportAction("sendPublishPageExposure", "exposure");
    }

    public static void sendPublishConfirmExposure() {
        BiDataReportUtil.reportAction("sendPublishConfirmExposure", "exposure");
    }
}
