/*
 * Sends analytics events for the visitor home page through BiDataReportUtil. Every method is
 * static and keeps no state. Methods without arguments call reportAction with a fixed event id and
 * action. Methods with arguments build a new HashMap of extra fields on each call and pass it to
 * reportActionWithParams, so the methods can be called in any order. All actions here are "click"
 * except the two expose methods, which send "exposure".
 */
package com.dalvotix.client.myhome.visitor.stats;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class VisitorHomeStats {
    public static void reportOpenHome() {
        BiDataReportUtil.reportAction("5003", "click");
    }

    public static void reportCloseHome() {
        BiDataReportUtil.reportAction("5004", "click");
    }

    public static void reportEnterHome() {
        BiDataReportUtil.reportAction("5002", "click");
    }

    public static void reportTypeClick(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("5006", "click", extParams);
    }

    public static void reportShareClick() {
        BiDataReportUtil.reportAction("5014", "click");
    }

    public static void reportFollowClick() {
        BiDataReportUtil.reportAction("20101", "click");
    }

    public static void reportLikeClick() {
        BiDataReportUtil.reportAction("5015", "click");
    }

    public static void reportCommentClick() {
        BiDataReportUtil.reportAction("5016", "click");
    }

    /**
     * The parameter names do not match the keys sent: ivar1 goes out under "type" and ivar2 under
     * "mixsongid".
     */
    public static void reportMixSongClick(String sty, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("sty", sty);
        extParams.put("type", ivar1);
        extParams.put("mixsongid", ivar2);
        BiDataReportUtil.reportActionWithParams("5018", "click", extParams);
    }

    public static void reportMvClick(String sty, String mvId) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("mvid", mvId);
        extParams.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("5019", "click", extParams);
    }

    /**
     * Each argument is sent under its own name here (xxid, type, sty), unlike reportMixSongClick
     * where ivar1 is renamed.
     */
    public static void reportXxClick(String xxid, String type, String sty) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        extParams.put("xxid", xxid);
        extParams.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("5020", "click", extParams);
    }

    /**
     * Passes ivar1 under a key of the same name, unlike reportMixSongClick where ivar1 is sent as
     * "type".
     */
    public static void reportIvarClick(String ivar1) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("20079", "click", extParams);
    }

    public static void reportStyClick(String sty, String ivar1, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("sty", sty);
        extParams.put("ivar1", ivar1);
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("20080", "click", extParams);
    }

    public static void reportOpenPlaylist() {
        BiDataReportUtil.reportAction("20081", "click");
    }

    public static void reportSharePlaylist() {
        BiDataReportUtil.reportAction("20082", "click");
    }

    public static void exposePlaylist() {
        BiDataReportUtil.reportAction("20083", "exposure");
    }

    /**
     * Shares the "ivar1" and "type" keys with reportStyClick but carries no "sty" field and uses
     * its own event id.
     */
    public static void reportIvarTypeClick(String ivar1, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("20084", "click", extParams);
    }

    public static void exposeIvar() {
        BiDataReportUtil.reportAction("20085", "exposure");
    }


}
