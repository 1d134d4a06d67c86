/*
 * Sends analytics events for the visitor list screens through BiDataReportUtil, using the same two
 * call shapes as the other stats classes: reportAction for bare events, and reportActionWithParams
 * with a fresh HashMap per call for events with fields. Many methods take a boolean visitor flag
 * and pick one of two fixed event ids from it, so the same user action is counted under separate
 * ids for the two cases. The three song-list methods share joinSongIds to flatten their Song list
 * into one "ivar1" string. No state is kept between calls.
 */
package com.dalvotix.client.myhome.visitor.stats;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorListStats {
    public static void reportListIvarClick(String ivar1) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("11010", "click", extParams);
    }

    public static void reportListIvarAlt(String ivar1) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("11011", "click", extParams);
    }

    /**
     * A true flag reports 11012 and false reports 11025; each other method with a visitor flag
     * follows the same one-id-per-branch pattern.
     */
    public static void exposeListToggle(boolean visitor) {
        if (visitor) {
            BiDataReportUtil.reportAction("11012", "exposure");
        } else {
            BiDataReportUtil.reportAction("11025", "exposure");
        }
    }

    public static void reportListClick(boolean visitor) {
        if (visitor) {
            BiDataReportUtil.reportAction("11013", "click");
        } else {
            BiDataReportUtil.reportAction("11026", "click");
        }
    }

    public static void reportListTap() {
        BiDataReportUtil.reportAction("11014", "click");
    }

    public static void reportListPlayClick(boolean visitor) {
        if (visitor) {
            BiDataReportUtil.reportAction("11015", "click");
        } else {
            BiDataReportUtil.reportAction("11028", "click");
        }
    }

    public static void reportListMoreClick(boolean visitor) {
        if (visitor) {
            BiDataReportUtil.reportAction("11016", "click");
        } else {
            BiDataReportUtil.reportAction("11029", "click");
        }
    }

    /**
     * Takes no visitor flag, so it reports 11027 whichever case the caller is in.
     */
    public static void reportListSkip() {
        BiDataReportUtil.reportAction("11027", "click");
    }

    public static void reportListRefresh() {
        BiDataReportUtil.reportAction("11017", "click");
    }

    /**
     * The map is built once before the branch, so both event ids carry identical ivar1 and type
     * fields.
     */
    public static void reportListTypeClick(boolean visitor, String ivar1, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        extParams.put("type", type);
        if (visitor) {
            BiDataReportUtil.reportActionWithParams("11018", "click", extParams);
        } else {
            BiDataReportUtil.reportActionWithParams("11030", "click", extParams);
        }
    }

    public static void reportListTypeAlt(boolean visitor, String ivar1, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("ivar1", ivar1);
        extParams.put("type", type);
        if (visitor) {
            BiDataReportUtil.reportActionWithParams("11019", "click", extParams);
        } else {
            BiDataReportUtil.reportActionWithParams("11031", "click", extParams);
        }
    }

    /**
     * Example: visitor true with tab "a" sends 11020 with tab, ivar1 and type; false sends the
     * same three fields under 11032.
     */
    public static void reportListTabClick(boolean visitor, String tab, String ivar1, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", ivar1);
        extParams.put("type", type);
        if (visitor) {
            BiDataReportUtil.reportActionWithParams("11020", "click", extParams);
        } else {
            BiDataReportUtil.reportActionWithParams("11032", "click", extParams);
        }
    }

    public static void reportListBackClick(boolean visitor) {
        if (visitor) {
            BiDataReportUtil.reportAction("11021", "click");
        } else {
            BiDataReportUtil.reportAction("11033", "click");
        }
    }

    public static void exposeListTab() {
        BiDataReportUtil.reportAction("11023", "exposure");
    }

    public static void reportListTypeOnly(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11024", "click", extParams);
    }

    public static void exposeListSection() {
        BiDataReportUtil.reportAction("11035", "exposure");
    }

    public static void reportListTabOnly(String tab) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("11036", "click", extParams);
    }

    /**
     * ivar1 is not passed in but derived from songs through joinSongIds; a null songs list throws
     * a NullPointerException there before anything is reported.
     */
    public static void reportListSongsClick(String tab, List<Song> songs, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", joinSongIds(songs));
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11037", "click", extParams);
    }

    public static void exposeListSongs() {
        BiDataReportUtil.reportAction("11043", "exposure");
    }

    public static void reportListTabSecond(String tab) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("11044", "click", extParams);
    }

    /**
     * Same field layout as reportListSongsClick, differing only in event id 11045.
     */
    public static void reportListSongsAlt(String tab, List<Song> songs, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", joinSongIds(songs));
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11045", "click", extParams);
    }

    public static void exposeListFooter() {
        BiDataReportUtil.reportAction("11049", "exposure");
    }

    public static void reportListTabThird(String tab) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("11050", "click", extParams);
    }

    /**
     * Third song-list variant, sent under 11051 with the same tab, joined ivar1 and type fields.
     */
    public static void reportListSongsTyped(String tab, List<Song> songs, String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", joinSongIds(songs));
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11051", "click", extParams);
    }

    /**
     * Joins songs as "id-type" pairs separated by commas.
     */
    private static String joinSongIds(List<Song> songs) {
        // The comma check compares i with the last index, so no trailing comma is added. Two songs
        // with ids 12 and 34 and types "a" and "b" give "12-a,34-b"; one song gives "12-a"; an
        // empty list gives "" because the loop never runs.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            sb.append(song.getId() + "-" + song.getStrType());
            if (i != songs.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static void reportListIndexClick(int index, String tab) {
        Map<String, Object> extParams = new HashMap<>();
        // index is boxed to an Integer, so ivar1 here is a number rather than the strings the
        // other ivar1 fields in this class carry.
        extParams.put("ivar1", index);
        extParams.put("tab", tab);
        BiDataReportUtil.reportActionWithParams("11040", "click", extParams);
    }


    /** The page came into view; event id not known, so reported under its name with the owner flag. */
    public static void reportPageShow(boolean isOwner) {
        Map<String, Object> extParams = new HashMap<>();
        // isOwner is boxed to a Boolean under the key "owner", the only boolean field sent by this
        // class.
        extParams.put("owner", isOwner);
        BiDataReportUtil.reportActionWithParams("reportPageShow", "exposure", extParams);
    }
}
