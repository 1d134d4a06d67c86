/*
 * Sends song events through BiDataReportUtil, each method with a fixed event id and action name.
 * Parameters start from buildBaseParams, which holds the song id as text and its type string. Most
 * methods use buildTabParams instead, which adds a "tab" label chosen by whether the song is a
 * drama. Some methods add their own fields: "fo" for exposure, "ivar1" for an index or comment
 * text, and "type" for add or cancel. A null song gives no song fields, but these extra fields are
 * still sent.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建并上报歌曲相关事件。
 */
public class SongUmsReporter {

    /**
     * Starts from the base map and adds the tab only for a non-null song; isDrama picks one of two
     * fixed labels.
     */
    private static Map<String, Object> buildTabParams(Song song) {
        Map<String, Object> params = buildBaseParams(song);
        if (song != null) {
            params.put("tab", song.isDrama() ? "广播剧" : "歌曲");
        }
        return params;
    }

    /**
     * Each call returns a new mutable map, so callers can add fields without affecting other
     * reports.
     */
    private static Map<String, Object> buildBaseParams(Song song) {
        Map<String, Object> params = new HashMap<>();
        if (song != null) {
            params.put("mixsongid", song.getId() + "");
            params.put("sty", song.getStrType());
        }
        return params;
    }

    /**
     * Exposure adds the caller's fo value to the tab parameters.
     */
    public static void reportExposure(String fo, Song song) {
        Map<String, Object> params = buildTabParams(song);
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("20221", "exposure", params);
    }

    public static void reportSongClick20222(Song song) {
        BiDataReportUtil.reportActionWithParams("20222", "click", buildTabParams(song));
    }

    /**
     * ivar1 holds the index as an Integer here, while reportComment20228 puts a string under the
     * same key.
     */
    public static void reportIndexClick20223(Song song, int index) {
        Map<String, Object> params = buildTabParams(song);
        params.put("ivar1", index);
        BiDataReportUtil.reportActionWithParams("20223", "click", params);
    }

    /**
     * type is one of two fixed labels picked by newAdd.
     */
    public static void reportIndexToggle20224(Song song, int index, boolean newAdd) {
        Map<String, Object> params = buildTabParams(song);
        params.put("ivar1", index);
        params.put("type", newAdd ? "新增" : "取消");
        BiDataReportUtil.reportActionWithParams("20224", "click", params);
    }

    /**
     * The caller's tab replaces the drama-based label set by buildTabParams.
     */
    public static void reportTabClick20225(Song song, String tab) {
        Map<String, Object> params = buildTabParams(song);
        params.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("20225", "click", params);
    }

    public static void reportCollect20226(Song song) {
        BiDataReportUtil.reportActionWithParams("20226", "collect", buildTabParams(song));
    }

    public static void reportDownload20227(Song song) {
        BiDataReportUtil.reportActionWithParams("20227", "download", buildTabParams(song));
    }

    /**
     * The comment text goes under ivar1.
     */
    public static void reportComment20228(Song song, String commentInfo) {
        Map<String, Object> params = buildTabParams(song);
        params.put("ivar1", commentInfo);
        BiDataReportUtil.reportActionWithParams("20228", "comment", params);
    }

    public static void reportShare20229(Song song) {
        BiDataReportUtil.reportActionWithParams("20229", "share", buildTabParams(song));
    }

    public static void reportSongClick20230(Song song) {
        BiDataReportUtil.reportActionWithParams("20230", "click", buildTabParams(song));
    }

    public static void reportSongClick20231(Song song) {
        BiDataReportUtil.reportActionWithParams("20231", "click", buildTabParams(song));
    }

    public static void reportSongClick20232(Song song) {
        BiDataReportUtil.reportActionWithParams("20232", "click", buildTabParams(song));
    }

    /**
     * This method and the ones for ids 20238 to 20240 and 20244 to 20248 send only the base
     * fields, with no tab.
     */
    public static void reportSongClick20233(Song song) {
        BiDataReportUtil.reportActionWithParams("20233", "click", buildBaseParams(song));
    }

    public static void reportSongClick20234(Song song) {
        BiDataReportUtil.reportActionWithParams("20234", "click", buildTabParams(song));
    }

    public static void reportSongClick20235(Song song) {
        BiDataReportUtil.reportActionWithParams("20235", "click", buildTabParams(song));
    }

    public static void reportSongClick20236(Song song) {
        BiDataReportUtil.reportActionWithParams("20236", "click", buildTabParams(song));
    }

    public static void reportSongClick20237(Song song) {
        BiDataReportUtil.reportActionWithParams("20237", "click", buildTabParams(song));
    }

    public static void reportSongClick20238(Song song) {
        BiDataReportUtil.reportActionWithParams("20238", "click", buildBaseParams(song));
    }

    public static void reportSongClick20239(Song song) {
        BiDataReportUtil.reportActionWithParams("20239", "click", buildBaseParams(song));
    }

    public static void reportSongClick20240(Song song) {
        BiDataReportUtil.reportActionWithParams("20240", "click", buildBaseParams(song));
    }

    public static void reportSongClick20241(Song song) {
        BiDataReportUtil.reportActionWithParams("20241", "click", buildTabParams(song));
    }

    public static void reportSongClick20242(Song song) {
        BiDataReportUtil.reportActionWithParams("20242", "click", buildTabParams(song));
    }

    public static void reportSongClick20243(Song song) {
        BiDataReportUtil.reportActionWithParams("20243", "click", buildTabParams(song));
    }

    public static void reportSongClick20244(Song song) {
        BiDataReportUtil.reportActionWithParams("20244", "click", buildBaseParams(song));
    }

    public static void reportSongClick20245(Song song) {
        BiDataReportUtil.reportActionWithParams("20245", "click", buildBaseParams(song));
    }

    public static void reportSongClick20246(Song song) {
        BiDataReportUtil.reportActionWithParams("20246", "click", buildBaseParams(song));
    }

    public static void reportSongClick20247(Song song) {
        BiDataReportUtil.reportActionWithParams("20247", "click", buildBaseParams(song));
    }

    public static void reportSongClick20248(Song song) {
        BiDataReportUtil.reportActionWithParams("20248", "click", buildBaseParams(song));
    }

    /**
     * Ids 20200 to 20203 all send the tab parameters.
     */
    public static void reportSongClick20200(Song song) {
        BiDataReportUtil.reportActionWithParams("20200", "click", buildTabParams(song));
    }

    public static void reportSongClick20201(Song song) {
        BiDataReportUtil.reportActionWithParams("20201", "click", buildTabParams(song));
    }

    public static void reportSongClick20202(Song song) {
        BiDataReportUtil.reportActionWithParams("20202", "click", buildTabParams(song));
    }

    public static void reportSongClick20203(Song song) {
        BiDataReportUtil.reportActionWithParams("20203", "click", buildTabParams(song));
    }
}
