/*
 * Each event gets one static method, so callers name an event by method rather than by its type
 * string. Events with no value go straight to BiDataReportUtil.reportAction. Events with one or
 * two values first build a params map through the private report helpers. Nothing is kept between
 * calls, so the methods can be called in any order.
 */
package com.dalvotix.client.doki;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and exposure events of the doki (fan support) pages and the cheering boards, each sent
 * through BiDataReportUtil under its type id; a value the caller passes goes out as ivar1.
 */
public class DokiStatLogger {

    /**
     * A fresh map is built for each event, so no params carry over from one report to the next; a
     * null ivar1 is still put under its key.
     */
    private static void report(String type, String action, Object ivar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams(type, action, params);
    }

    /**
     * This two-value form serves the task-list clicks: ivar1 carries the task id and ivar2 the
     * action text.
     */
    private static void report(String type, String action, Object ivar1, Object ivar2) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("ivar2", ivar2);
        BiDataReportUtil.reportActionWithParams(type, action, params);
    }

    /**
     * The int user id is autoboxed and goes into the map as an Integer.
     */
    public static void reportExposure7501(int userId) {
        report("7501", "exposure", userId);
    }

    public static void reportClick7502() {
        BiDataReportUtil.reportAction("7502", "click");
    }

    public static void reportClick7503() {
        BiDataReportUtil.reportAction("7503", "click");
    }

    public static void reportExposure7504() {
        BiDataReportUtil.reportAction("7504", "exposure");
    }

    public static void reportClick7505() {
        BiDataReportUtil.reportAction("7505", "click");
    }

    public static void reportClick7506() {
        BiDataReportUtil.reportAction("7506", "click");
    }

    /**
     * The support button: 1 punch, 2 sign in, 3 go to the tasks, 4 follow.
     */
    public static void reportSignClick(int type) {
        // For example, a tap on sign in sends type 7507 with ivar1 set to 2.
        report("7507", "click", type);
    }

    public static void reportClick7508() {
        BiDataReportUtil.reportAction("7508", "click");
    }

    public static void reportExposure7509() {
        BiDataReportUtil.reportAction("7509", "exposure");
    }

    /**
     * boxNumber goes out unchanged as ivar1.
     */
    public static void reportClick7510(int boxNumber) {
        report("7510", "click", boxNumber);
    }

    public static void reportDailyTaskClick(String taskId, CharSequence action) {
        // String.valueOf turns a null action into the text "null" instead of failing, and turns a
        // non-null CharSequence into its plain string.
        report("7511", "click", taskId, String.valueOf(action));
    }

    public static void reportClick7512() {
        BiDataReportUtil.reportAction("7512", "click");
    }

    public static void reportCircleTaskClick(String taskId, CharSequence action) {
        // This has the same shape as the daily task click, sent under type 7513.
        report("7513", "click", taskId, String.valueOf(action));
    }

    public static void reportClick7514() {
        BiDataReportUtil.reportAction("7514", "click");
    }

    public static void reportMedalTaskClick(String taskId, CharSequence action) {
        report("7515", "click", taskId, String.valueOf(action));
    }

    public static void reportClick7516() {
        BiDataReportUtil.reportAction("7516", "click");
    }

    public static void reportClick9002() {
        BiDataReportUtil.reportAction("9002", "click");
    }

    public static void reportClick9003() {
        BiDataReportUtil.reportAction("9003", "click");
    }

    public static void reportClick9005() {
        BiDataReportUtil.reportAction("9005", "click");
    }

    public static void reportClick9007(String musicianId) {
        // The musician id is sent as given, including a null one.
        report("9007", "click", musicianId);
    }

    public static void reportClick9009(String musicianId) {
        report("9009", "click", musicianId);
    }

    public static void reportClick9011() {
        BiDataReportUtil.reportAction("9011", "click");
    }

    public static void reportExposure9015(String musicianId) {
        report("9015", "exposure", musicianId);
    }

    public static void reportClick9017(String musicianId) {
        report("9017", "click", musicianId);
    }
}
