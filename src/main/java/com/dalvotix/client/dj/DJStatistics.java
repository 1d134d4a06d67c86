/*
 * Sends named analytics events through UmengDataReportUtil with the application context. Each
 * public method fixes one event id and the number of positional values it carries, then hands both
 * to report. report builds the parameter map by position and replaces null values with empty
 * strings, so the map never holds null. Exposure events use the dj_exposure_ prefix and clicks
 * dj_click_, and both carry their values the same way.
 */
package com.dalvotix.client.dj;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

import java.util.HashMap;

/**
 * Song-list page statistics: each report is an umeng event named after its report id (for example
 * reportClick20045 sends "dj_click_20045"), with the caller's values as p1, p2, ….
 */
public class DJStatistics {

    /**
     * Keys follow argument order: report("dj_click_20045", "a", null, "c") sends {p1=a, p2=,
     * p3=c}.
     */
    private static void report(String eventId, String... values) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            // Turning null into "" keeps every key from p1 to pN present, so a value's position
            // always matches its key.
            map.put("p" + (i + 1), values[i] == null ? "" : values[i]);
        }
        // The application context is used, so these methods can be called from code that has no
        // Activity at hand.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), eventId, map);
    }

    /**
     * The two create-dialog events use descriptive ids instead of a number, but go through the
     * same report path with no values.
     */
    public static void onCreateDialogConfirm() {
        report("dj_on_create_dialog_confirm");
    }

    public static void onCreateDialogShow() {
        report("dj_on_create_dialog_show");
    }

    /**
     * Exposure and click events differ only in prefix; p1 and p2 here are passed through unchanged
     * apart from null becoming "".
     */
    public static void reportExposure20031(String p1, String p2) {
        report("dj_exposure_20031", p1, p2);
    }

    /**
     * An event with no values is still sent, carrying an empty parameter map.
     */
    public static void reportClick20032() {
        report("dj_click_20032");
    }

    public static void reportClick20033(String p1) {
        report("dj_click_20033", p1);
    }

    public static void reportClick20034(String p1) {
        report("dj_click_20034", p1);
    }

    public static void reportClick20035() {
        report("dj_click_20035");
    }

    public static void reportClick20036(String p1) {
        report("dj_click_20036", p1);
    }

    public static void reportClick20037(String p1) {
        report("dj_click_20037", p1);
    }

    public static void reportClick20039() {
        report("dj_click_20039");
    }

    public static void reportExposure20040(String p1) {
        report("dj_exposure_20040", p1);
    }

    public static void reportClick20041(String p1) {
        report("dj_click_20041", p1);
    }

    public static void reportClick20042(String p1, String p2) {
        report("dj_click_20042", p1, p2);
    }

    public static void reportClick20043(String p1, String p2) {
        report("dj_click_20043", p1, p2);
    }

    public static void reportExposure20044(String p1, String p2) {
        report("dj_exposure_20044", p1, p2);
    }

    public static void reportClick20045(String p1, String p2, String p3) {
        report("dj_click_20045", p1, p2, p3);
    }

    public static void reportClick20046(String p1) {
        report("dj_click_20046", p1);
    }

    public static void reportExposure20047(String p1, String p2) {
        report("dj_exposure_20047", p1, p2);
    }

    public static void reportClick20048() {
        report("dj_click_20048");
    }

    public static void reportClick20049(String p1) {
        report("dj_click_20049", p1);
    }

    public static void reportClick20050() {
        report("dj_click_20050");
    }

    public static void reportClick20051() {
        report("dj_click_20051");
    }

    public static void reportClick20052(String p1) {
        report("dj_click_20052", p1);
    }

    public static void reportClick20053(String p1) {
        report("dj_click_20053", p1);
    }

    public static void reportClick20054() {
        report("dj_click_20054");
    }

    public static void reportClick20056() {
        report("dj_click_20056");
    }

    public static void reportExposure20057() {
        report("dj_exposure_20057");
    }

    public static void reportClick20058() {
        report("dj_click_20058");
    }

    public static void reportClick20059() {
        report("dj_click_20059");
    }

    /**
     * This and reportClick20061 are the widest events, sending four values as p1 to p4.
     */
    public static void reportClick20060(String p1, String p2, String p3, String p4) {
        report("dj_click_20060", p1, p2, p3, p4);
    }

    public static void reportClick20061(String p1, String p2, String p3, String p4) {
        report("dj_click_20061", p1, p2, p3, p4);
    }

    public static void reportClick20062() {
        report("dj_click_20062");
    }

    public static void reportClick20063() {
        report("dj_click_20063");
    }

    public static void reportClick20064(String p1, String p2) {
        report("dj_click_20064", p1, p2);
    }

    public static void reportClick20065(String p1, String p2) {
        report("dj_click_20065", p1, p2);
    }

    public static void reportExposure20066(String p1, String p2) {
        report("dj_exposure_20066", p1, p2);
    }

    /**
     * Three-value events such as this one and reportClick20045 map their arguments to p1, p2 and
     * p3 in order.
     */
    public static void reportClick20067(String p1, String p2, String p3) {
        report("dj_click_20067", p1, p2, p3);
    }

    public static void reportClick20068(String p1) {
        report("dj_click_20068", p1);
    }

    public static void reportExposure20069() {
        report("dj_exposure_20069");
    }

    public static void reportClick20070() {
        report("dj_click_20070");
    }

    public static void reportClick20071(String p1, String p2) {
        report("dj_click_20071", p1, p2);
    }

    public static void reportClick20072() {
        report("dj_click_20072");
    }

    public static void reportClick20073() {
        report("dj_click_20073");
    }

    public static void reportClick20074() {
        report("dj_click_20074");
    }

    public static void reportClick20075() {
        report("dj_click_20075");
    }

    public static void reportExposure20076(String p1) {
        report("dj_exposure_20076", p1);
    }

    public static void reportClick20077(String p1) {
        report("dj_click_20077", p1);
    }

    public static void reportClick20078(String p1) {
        report("dj_click_20078", p1);
    }

    /**
     * Ids need not be consecutive; the name is still built as dj_click_ plus the number.
     */
    public static void reportClick20102() {
        report("dj_click_20102");
    }
}
