/*
 * Sends analytics events for song actions on the visitor page through BiDataReportUtil, with one
 * static method per event. Events without fields go through reportAction. Events with a type,
 * xxid, sty, mixsongid or svar1 field build a new HashMap on each call and go through
 * reportActionWithParams. All actions are "click" except reportSongComment, which sends "comment".
 */
package com.dalvotix.client.myhome.visitor.stats;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class VisitorSongStats {
    public static void reportSongType(String type) {
        Map<String, Object> extParams = new HashMap<>();
        // type is forwarded unchanged; reportSongTypeAlt sends the same field under 6006.
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("6002", "click", extParams);
    }

    public static void reportSongPlay() {
        BiDataReportUtil.reportAction("6003", "click");
    }

    public static void reportSongShare() {
        // Event ids here are not in method order: share sends 6005 and the download method below
        // sends 6004.
        BiDataReportUtil.reportAction("6005", "click");
    }

    public static void reportSongDownload() {
        BiDataReportUtil.reportAction("6004", "click");
    }

    public static void reportSongTypeAlt(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("6006", "click", extParams);
    }

    public static void reportSongLike() {
        BiDataReportUtil.reportAction("6007", "click");
    }

    public static void reportSongCollect() {
        BiDataReportUtil.reportAction("6008", "click");
    }

    public static void reportSongAddList() {
        BiDataReportUtil.reportAction("6009", "click");
    }

    public static void reportSongRemove() {
        BiDataReportUtil.reportAction("6010", "click");
    }

    public static void reportSongPlayAll() {
        BiDataReportUtil.reportAction("6011", "click");
    }

    public static void reportSongPlayNext() {
        BiDataReportUtil.reportAction("6014", "click");
    }

    public static void reportSongRank() {
        BiDataReportUtil.reportAction("6015", "click");
    }

    public static void reportSongTop() {
        BiDataReportUtil.reportAction("6016", "click");
    }

    /**
     * Mirrors reportMixSongClick in VisitorHomeStats: ivar1 is sent as "type" and ivar2 as
     * "mixsongid", under 6018 instead of 5018.
     */
    public static void reportSongMixClick(String sty, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("sty", sty);
        extParams.put("type", ivar1);
        extParams.put("mixsongid", ivar2);
        BiDataReportUtil.reportActionWithParams("6018", "click", extParams);
    }

    /**
     * The two ivar arguments are sent as "type" and "sty" in that order, matching the parameter
     * order of reportXxClick in VisitorHomeStats.
     */
    public static void reportSongXxClick(String xxid, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("xxid", xxid);
        extParams.put("type", ivar1);
        extParams.put("sty", ivar2);
        BiDataReportUtil.reportActionWithParams("6019", "click", extParams);
    }

    public static void reportSongXxType(String xxid, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("xxid", xxid);
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("6020", "click", extParams);
    }

    /**
     * Same xxid and type fields as reportSongXxType, sent under 6022 instead of 6020.
     */
    public static void reportSongXxTypeAlt(String xxid, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("xxid", xxid);
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("6022", "click", extParams);
    }

    public static void reportSongComment() {
        BiDataReportUtil.reportAction("6021", "comment");
    }

    public static void reportSongSvarClick(String songName) {
        Map<String, Object> extParams = new HashMap<>();
        // songName is sent under "svar1"; reportSongSvarAlt sends the same field under 20088.
        extParams.put("svar1", songName);
        BiDataReportUtil.reportActionWithParams("20087", "click", extParams);
    }

    public static void reportSongSvarAlt(String songName) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("svar1", songName);
        BiDataReportUtil.reportActionWithParams("20088", "click", extParams);
    }

    /** Result of a follow tap on the visitor page ("1" followed, "2" unfollowed); event id not known. */
    public static void reportFollowResult(String type) {
        Map<String, Object> extParams = new HashMap<>();
        // type is put into the map as given; nothing here checks that it is one of the two listed
        // values.
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("reportFollowResult", "click", extParams);
    }
}
