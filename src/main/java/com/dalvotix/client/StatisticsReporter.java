/*
 * Builds parameter maps for analytics actions and hands them to BiDataReportUtil, with each method
 * fixing the action id and action type. Optional values are added only when TextUtils.isEmpty
 * finds them non-empty, so a null or empty argument drops the key instead of sending an empty
 * value. The comment, ivar and ivar-only reports fire the PopupManager task popup right after
 * sending. The 2120289 to 2120304 click and exposure events all go through reportUmsEvent, and two
 * helpers turn work type codes into display labels.
 */
package com.dalvotix.client;

import android.text.TextUtils;

import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {

    // Maps a work type code ("1"/"yc", "2"/"fc", "3"/"bz") to its display label.
    public static String getTypeLabel(String type) {
        // Switching on a String calls hashCode, so a null type throws NullPointerException. Any
        // unlisted code, for example "4" or "", falls to default and gets the same label as "2".
        switch (type) {
            case "1":
            case "yc":
                return "原创";
            case "2":
            case "fc":
                return "翻唱";
            case "3":
            case "bz":
                return "伴奏";
            default:
                return "翻唱";
        }
    }

    /**
     * Sends action "21" of type statistics. The third argument is stored under the key "sty", not
     * "ivar2", while type and ivar1 go in even when null.
     */
    public static void reportStatisticsEvent(String type, String ivar1, String ivar2) {
        Map<String, Object> params = new HashMap();
        params.put("type", type);
        params.put("ivar1", ivar1);
        if (!TextUtils.isEmpty(ivar2)) {
            params.put("sty", ivar2);
        }
        BiDataReportUtil.reportActionWithParams("21", "statistics", params);
    }

    /**
     * Same map shape as reportStatisticsEvent, sent as action "22" with type share.
     */
    public static void reportShareEvent(String type, String ivar1, String ivar2) {
        Map<String, Object> params = new HashMap();
        params.put("type", type);
        params.put("ivar1", ivar1);
        if (!TextUtils.isEmpty(ivar2)) {
            params.put("sty", ivar2);
        }
        BiDataReportUtil.reportActionWithParams("22", "share", params);
    }

    /**
     * Here ivar2 is always put, even when null, and only the fourth value is optional as "sty".
     * The popup trigger runs after the report is handed off.
     */
    public static void reportCommentEvent(String type, String ivar1, String ivar2, String ivar3) {
        Map<String, Object> params = new HashMap();
        params.put("type", type);
        params.put("ivar1", ivar1);
        params.put("ivar2", ivar2);
        if (!TextUtils.isEmpty(ivar3)) {
            params.put("sty", ivar3);
        }
        BiDataReportUtil.reportActionWithParams("23", "comment", params);
        PopupManager.getInstance().triggerTaskPopup();
    }


    /**
     * Unlike reportCommentEvent, ivar2 is optional too: reportIvarEvent("1", "9", "", "x") sends
     * {type:"1", ivar1:"9", sty:"x"} as action "24".
     */
    public static void reportIvarEvent(String type, String ivar1, String ivar2, String ivar3) {
        Map<String, Object> params = new HashMap();
        params.put("type", type);
        params.put("ivar1", ivar1);
        if (!TextUtils.isEmpty(ivar2)) {
            params.put("ivar2", ivar2);
        }
        if (!TextUtils.isEmpty(ivar3)) {
            params.put("sty", ivar3);
        }
        BiDataReportUtil.reportActionWithParams("24", "statistics", params);
        PopupManager.getInstance().triggerTaskPopup();
    }

    /**
     * Sends a map holding only ivar1, with no type key, as action "25", then triggers the task
     * popup.
     */
    public static void reportIvarOnlyEvent(String ivar1) {
        Map<String, Object> params = new HashMap();
        params.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("25", "statistics", params);
        PopupManager.getInstance().triggerTaskPopup();
    }

    public static void reportCollectEvent(String type, String ivar1, String ivar2) {
        Map<String, Object> params = new HashMap();
        params.put("type", type);
        params.put("ivar1", ivar1);
        if (!TextUtils.isEmpty(ivar2)) {
            params.put("sty", ivar2);
        }
        BiDataReportUtil.reportActionWithParams("26", "collect", params);
    }

    /**
     * Each reportExposure method sends just the fo value with type exposure, under the action id
     * that matches its numeric suffix.
     */
    public static void reportExposure27(String fo) {
        Map<String, Object> params = new HashMap();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("27", "exposure", params);
    }

    public static void reportExposure28(String fo) {
        Map<String, Object> params = new HashMap();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("28", "exposure", params);
    }

    public static void reportExposure29(String fo) {
        Map<String, Object> params = new HashMap();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("29", "exposure", params);
    }

    public static void reportExposure32(String fo) {
        Map<String, Object> params = new HashMap();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("32", "exposure", params);
    }

    public static void reportExposure33(String fo) {
        Map<String, Object> params = new HashMap();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("33", "exposure", params);
    }

    /**
     * Uses reportAction, so the startup action "1" carries no parameter map.
     */
    public static void reportStartup() {
        BiDataReportUtil.reportAction("1", "startup");
    }

    /**
     * Every value except fo is put unconditionally, nulls included. fo is added only when
     * non-empty, and the action id is "20136".
     */
    public static void reportDownload(String type, String sty, String state, String ehc, String ivar1, String svar1, String fo) {
        Map<String, Object> params = new HashMap();
        params.put("sty", sty);
        params.put("type", type);
        params.put("state", state);
        params.put("ehc", ehc);
        params.put("ivar1", ivar1);
        params.put("svar1", svar1);
        if (!TextUtils.isEmpty(fo)) {
            params.put("fo", fo);
        }
        BiDataReportUtil.reportActionWithParams("20136", "download", params);
    }

    /**
     * Passes a null bizId, so reportUmsEvent leaves svar1 out of the map.
     */
    public static void reportCategoryMore(String fo) {
        reportUmsEvent("2120289", "器乐专区类别更多", "器乐专区", "click", fo, null);
    }

    public static void reportSpecialSong(String fo, String bizId) {
        reportUmsEvent("2120290", "器乐专区歌曲", "器乐专区", "click", fo, bizId);
    }

    public static void reportSpecialCategory(String fo, String bizId) {
        reportUmsEvent("2120291", "器乐专区类别", "器乐专区", "click", fo, bizId);
    }

    public static void reportSearchRankAll(String fo) {
        reportUmsEvent("2120292", "搜索页排行榜歌曲全部按钮", "器乐专区", "click", fo, null);
    }

    public static void reportSearchRankSong(String fo, String bizId) {
        reportUmsEvent("2120293", "搜索页排行榜歌曲", "器乐专区", "click", fo, bizId);
    }

    public static void reportSearchPageExposure(String fo) {
        reportUmsEvent("2120294", "伴奏专区搜索页", "器乐专区", "exposure", fo, null);
    }

    public static void reportSearchResultPlay(String fo, String bizId) {
        reportUmsEvent("2120295", "搜索结果播放", "器乐专区", "click", fo, bizId);
    }

    public static void reportSearch(String fo, String bizId) {
        reportUmsEvent("2120296", "搜索", "器乐专区", "click", fo, bizId);
    }

    public static void reportSearchClick(String fo) {
        reportUmsEvent("2120297", "搜索", "器乐专区", "click", fo, null);
    }

    public static void reportSpecialExposure(String fo) {
        reportUmsEvent("2120298", "器乐专区", "器乐专区", "exposure", fo, null);
    }

    public static void reportMusicianClick(String fo) {
        reportUmsEvent("2120299", "音乐人", "首页", "click", fo, null);
    }

    public static void reportShengRankClick(String fo) {
        reportUmsEvent("2120300", "伴奏排行榜", "首页", "click", fo, null);
    }

    /**
     * Same ft, r and type as reportShengRankClick; only the event id "2120301" tells the two
     * apart.
     */
    public static void reportShengRankTopClick(String fo) {
        reportUmsEvent("2120301", "伴奏排行榜", "首页", "click", fo, null);
    }

    /**
     * svar1 fills the bizId slot, so it is sent under the key "svar1" when non-empty.
     */
    public static void reportShengRankClickWithExtra(String fo, String svar1) {
        reportUmsEvent("2120302", "伴奏排行榜", "首页", "click", fo, svar1);
    }

    public static void reportHomeSpecialClick(String fo) {
        reportUmsEvent("2120303", "器乐专区", "首页", "click", fo, null);
    }

    public static void reportHomeAlbumClick(String fo, String bizId) {
        reportUmsEvent("2120304", "专区", "首页", "click", fo, bizId);
    }

    /**
     * eventId becomes the action id and type the action type. fo, ft and r are always put, and
     * bizId goes under "svar1" only when non-empty. For example, reportSpecialSong("home", "42")
     * sends action "2120290" of type click with fo "home", the two labels and svar1 "42".
     */
    public static void reportUmsEvent(String eventId, String ft, String r, String type, String fo, String bizId) {
        Map<String, Object> params = new HashMap<>();
        params.put("fo", fo);
        params.put("ft", ft);
        params.put("r", r);
        if (!TextUtils.isEmpty(bizId)) {
            params.put("svar1", bizId);
        }
        BiDataReportUtil.reportActionWithParams(eventId, type, params);
    }

    public static String getSongTypeName(Song song) {
        // Only the letter codes are matched, so numeric codes such as "1" or "3" fall through to
        // the default label here, unlike in getTypeLabel. A null song or a null type throws
        // NullPointerException.
        switch (song.getType()){
            case "yc":
                return "原创";
            case "bz":
                return "伴奏";
            case "fc":
                return "翻唱";
        }
        return "翻唱";
    }
}
