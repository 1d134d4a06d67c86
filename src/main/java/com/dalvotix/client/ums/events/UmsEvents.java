/*
 * Reports numbered UI events to BiDataReporter, each method sending one fixed event id with the
 * action "click" or "exposure". Plain methods call report with no data. The others build a fresh
 * HashMap of named values, such as xxid, type, specialid, mixsongid, mvid, qzid or strlist, and
 * call reportWithParams. The list exposures share one pattern: a static flag lets each fire once,
 * and the ids of the given items are joined with ';' into strlist.
 */
package com.dalvotix.client.ums.events;

import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.RecommendBean;
import com.dalvotix.client.farm.model.RecommendSong;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.ums.BiDataReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmsEvents {

    /**
     * These flags are public, so other code can reset them to false and let the banner or
     * song-list exposure be reported again.
     */
    public static boolean bannerExposed = false;
    public static boolean songListExposed = false;
    /**
     * These private flags are only ever set to true within this class, so each of their exposures
     * is reported at most once while the class stays loaded.
     */
    private static boolean mvExposed = false;
    private static boolean recommendExposed = false;
    private static boolean topicExposed = false;
    private static boolean circleActiveExposed = false;
    private static boolean recommendSongExposed = false;

    /**
     * This exposure carries no extra data and, unlike the list exposures, has no flag, so it
     * reports on every call.
     */
    public static void trackExposure1001() {
        BiDataReporter.report("1001", "exposure");
    }

    /**
     * Plain clicks carry no map: report receives only the event id and "click".
     */
    public static void trackClick1002() {
        BiDataReporter.report("1002", "click");
    }

    public static void trackClick1003() {
        BiDataReporter.report("1003", "click");
    }

    public static void trackClick1004() {
        BiDataReporter.report("1004", "click");
    }

    public static void trackClick1005() {
        BiDataReporter.report("1005", "click");
    }

    /**
     * The id goes into a new map as it is; HashMap accepts null, so a null xxid is passed on
     * rather than rejected.
     */
    public static void trackXxidClick1006(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1006", "click", params);
    }

    public static void trackClick1007() {
        BiDataReporter.report("1007", "click");
    }

    public static void trackBannerExposure1008(ArrayList<Banner> list) {
        // The flag is set before the list is checked, so a first call with a null or empty list
        // still uses up the single report and sends an empty strlist.
        if (!bannerExposed) {
            bannerExposed = true;
            StringBuilder ids = new StringBuilder();
            if (list != null && list.size() > 0) {
                for (Banner banner : list) {
                    // Each id is written with StringBuilder.append and followed by ';', so three
                    // items with ids 12, 34 and 56 give "12;34;56;" before the trim.
                    ids.append(banner.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            // Any non-empty text loses its last ';'. "12;34;" becomes "12;34", and "12;"
            // becomes "12".
            if (strlist.length() > 0) {
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            // strlist is a single string, not a list object, so the receiver gets the ids already
            // joined.
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1008", "exposure", params);
        }
    }

    public static void trackXxidClick1009(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1009", "click", params);
    }

    public static void trackClick1010() {
        BiDataReporter.report("1010", "click");
    }

    /**
     * The int is boxed to an Integer in the Object-valued map, so the value keeps its numeric type
     * instead of being turned into text here.
     */
    public static void trackTypeClick1011(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("1011", "click", params);
    }

    public static void trackClick1012() {
        BiDataReporter.report("1012", "click");
    }

    /**
     * Same payload shape as event 1011, a single boxed "type" value, but reported under event id
     * 1013.
     */
    public static void trackTypeClick1013(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReporter.reportWithParams("1013", "click", params);
    }

    public static void trackClick1014() {
        BiDataReporter.report("1014", "click");
    }

    /**
     * The special id goes under the lowercase key "specialid"; trackSpecialClick1019 uses the same
     * key with event 1019.
     */
    public static void trackSpecialClick1016(String specialId) {
        Map<String, Object> params = new HashMap<>();
        params.put("specialid", specialId);
        BiDataReporter.reportWithParams("1016", "click", params);
    }

    public static void trackClick1017() {
        BiDataReporter.report("1017", "click");
    }

    public static void trackSongListExposure1018(List<DJSongList> list) {
        // This method checks songListExposed, a public flag: once any caller sets it, the method
        // reports nothing until some code sets it back to false.
        if (!songListExposed) {
            songListExposed = true;
            StringBuilder ids = new StringBuilder();
            if (list != null && list.size() > 0) {
                for (DJSongList djSongList : list) {
                    ids.append(djSongList.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            // Drops the trailing ';'. An empty list leaves "" unchanged because of the length
            // check, which also keeps substring from getting an end index of -1.
            if (strlist.length() > 0) {
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            // Reported as an exposure, not a click, with strlist as the only value in the map.
            BiDataReporter.reportWithParams("1018", "exposure", params);
        }
    }

    public static void trackSpecialClick1019(String specialId) {
        Map<String, Object> params = new HashMap<>();
        params.put("specialid", specialId);
        BiDataReporter.reportWithParams("1019", "click", params);
    }

    public static void trackClick1020() {
        BiDataReporter.report("1020", "click");
    }

    public static void trackMixSongClick1021(String mixSongId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", mixSongId);
        BiDataReporter.reportWithParams("1021", "click", params);
    }

    public static void trackClick1022() {
        BiDataReporter.report("1022", "click");
    }

    public static void trackClick1023() {
        BiDataReporter.report("1023", "click");
    }

    public static void trackClick1024() {
        BiDataReporter.report("1024", "click");
    }

    /**
     * The file id is sent under the key "mixsongid", the same key that trackMixSongClick1021 uses
     * for a mix song id.
     */
    public static void trackMixSongClick1025(String fileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        BiDataReporter.reportWithParams("1025", "click", params);
    }

    public static void trackClick1026() {
        BiDataReporter.report("1026", "click");
    }

    public static void trackClick1027() {
        BiDataReporter.report("1027", "click");
    }

    public static void trackClick1028() {
        BiDataReporter.report("1028", "click");
    }

    public static void trackMvExposure1029(List<MVEntity> recommendMVs) {
        // The MV flag is private and never cleared, so only the first list seen after the class
        // loads is reported; later lists with other MVs are ignored.
        if (!mvExposed) {
            mvExposed = true;

            StringBuilder ids = new StringBuilder();
            if (recommendMVs != null && recommendMVs.size() > 0) {
                for (MVEntity mvEntity : recommendMVs) {
                    // MV ids are joined the same way, so two MVs with ids 5 and 8 give "5;8;" here
                    // and "5;8" after the trim.
                    ids.append(mvEntity.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            // Same rule as the banner list: the last ';' is dropped whenever the text is not
            // empty.
            if (strlist.length() > 0) {
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1029", "exposure", params);
        }
    }

    /**
     * The MV id is sent under "mvid", a key that only this event uses.
     */
    public static void trackMvClick1030(String mvid) {
        Map<String, Object> params = new HashMap<>();
        params.put("mvid", mvid);
        BiDataReporter.reportWithParams("1030", "click", params);
    }

    public static void trackClick1031() {
        BiDataReporter.report("1031", "click");
    }

    public static void trackClick1032() {
        BiDataReporter.report("1032", "click");
    }

    public static void trackRecommendExposure1033(List<RecommendBean> recommendBeans) {
        // Only the first call reports. A recommend list of two items with ids 7 and 9 would send
        // strlist "7;9".
        if (!recommendExposed) {
            recommendExposed = true;

            StringBuilder ids = new StringBuilder();
            if (recommendBeans != null && recommendBeans.size() > 0) {
                for (RecommendBean recommendBean : recommendBeans) {
                    ids.append(recommendBean.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            if (strlist.length() > 0) {
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1033", "exposure", params);
        }
    }

    /**
     * Events 1034, 1037, 1042, 1048, 1059 and 1065 send the same one-key "xxid" payload as 1006
     * and 1009 and differ only in event id.
     */
    public static void trackXxidClick1034(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1034", "click", params);
    }

    public static void trackClick1035() {
        BiDataReporter.report("1035", "click");
    }

    public static void trackClick1036() {
        BiDataReporter.report("1036", "click");
    }

    public static void trackXxidClick1037(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1037", "click", params);
    }

    /**
     * Both values go into one map, so this event carries two fields: the string xxid and the boxed
     * int type.
     */
    public static void trackXxidTypeClick1038(String xxid, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        params.put("type", type);
        BiDataReporter.reportWithParams("1038", "click", params);
    }

    public static void trackClick1039() {
        BiDataReporter.report("1039", "click");
    }

    public static void trackClick1040() {
        BiDataReporter.report("1040", "click");
    }

    public static void trackXxidClick1042(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1042", "click", params);
    }

    /**
     * Same two-field payload as event 1038, reported under event id 1043.
     */
    public static void trackXxidTypeClick1043(String xxid, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        params.put("type", type);
        BiDataReporter.reportWithParams("1043", "click", params);
    }

    public static void trackClick1044() {
        BiDataReporter.report("1044", "click");
    }

    public static void trackClick1045() {
        BiDataReporter.report("1045", "click");
    }

    public static void trackTopicExposure1047(List<Topic> topicbeans) {
        // The topic exposure follows the banner flow: one report per class load, with ids joined
        // by ';' and the trailing one removed.
        if(!topicExposed){
            topicExposed = true;
            StringBuilder ids = new StringBuilder();
            if(topicbeans != null && topicbeans.size() > 0){
                for(Topic topicbean :topicbeans){
                    ids.append(topicbean.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            if(strlist.length() > 0){
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1047", "exposure", params);
        }
    }

    public static void trackXxidClick1048(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1048", "click", params);
    }

    public static void trackClick1049() {
        BiDataReporter.report("1049", "click");
    }

    public static void trackMixSongClick1050(String fileId) {
        Map<String, Object> params = new HashMap<>();
        // As with 1025, the file id is sent under "mixsongid", so the parameter name and the map
        // key differ.
        params.put("mixsongid", fileId);
        BiDataReporter.reportWithParams("1050", "click", params);
    }

    public static void trackClick1051() {
        BiDataReporter.report("1051", "click");
    }

    public static void trackClick1052() {
        BiDataReporter.report("1052", "click");
    }

    public static void trackMixSongClick1053(String fileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        BiDataReporter.reportWithParams("1053", "click", params);
    }

    /**
     * Carries mixsongid and type together, as 1038 does with xxid and type.
     */
    public static void trackMixSongTypeClick1054(String fileId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        params.put("type", type);
        BiDataReporter.reportWithParams("1054", "click", params);
    }

    public static void trackClick1055() {
        BiDataReporter.report("1055", "click");
    }

    public static void trackClick1056() {
        BiDataReporter.report("1056", "click");
    }

    /**
     * The circle id is sent under "qzid", a key that no other event in this class uses.
     */
    public static void trackQzClick1057(String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("qzid", qzid);
        BiDataReporter.reportWithParams("1057", "click", params);
    }

    public static void trackClick1058() {
        BiDataReporter.report("1058", "click");
    }

    public static void trackXxidClick1059(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1059", "click", params);
    }

    public static void trackCircleActiveExposure1060(List<CircleActive> circleActives) {
        // As with topics, the flag flips before the null or empty check, so an empty first list
        // ends exposure reporting for 1060 with strlist "".
        if(!circleActiveExposed){
            circleActiveExposed = true;
            StringBuilder ids = new StringBuilder();
            if(circleActives != null && circleActives.size() > 0){
                for(CircleActive circleActive : circleActives){
                    // Each CircleActive id gets a ';', so one item with id 3 gives "3;", and after
                    // the trim "3".
                    ids.append(circleActive.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            if(strlist.length() > 0){
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1060", "exposure", params);
        }
    }

    public static void trackClick1061() {
        BiDataReporter.report("1061", "click");
    }

    /**
     * Recommended songs use their own private flag, so their single report does not depend on the
     * recommend exposure 1033.
     */
    public static void trackRecommendSongExposure1062(List<RecommendSong> recomendsongs) {
        if(!recommendSongExposed){
            recommendSongExposed = true;
            StringBuilder ids = new StringBuilder();
            if(recomendsongs != null && recomendsongs.size() > 0){
                for(RecommendSong recommendSong : recomendsongs){
                    // The loop runs only for a non-null, non-empty list; otherwise ids stays empty
                    // and strlist is sent as "".
                    ids.append(recommendSong.getId()).append(";");
                }
            }
            String strlist = ids.toString();
            if(strlist.length() > 0){
                strlist = strlist.substring(0, strlist.length() - 1);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("strlist", strlist);
            BiDataReporter.reportWithParams("1062", "exposure", params);
        }
    }

    public static void trackMixSongClick1063(String fileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        BiDataReporter.reportWithParams("1063", "click", params);
    }

    /**
     * Mirrors event 1054: same two keys, different event id.
     */
    public static void trackMixSongTypeClick1064(String fileId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        params.put("type", type);
        BiDataReporter.reportWithParams("1064", "click", params);
    }

    public static void trackXxidClick1065(String xxid) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", xxid);
        BiDataReporter.reportWithParams("1065", "click", params);
    }

    /**
     * Like the other mix song clicks, this builds a fresh map on each call, so no values carry
     * over between reports.
     */
    public static void trackMixSongClick1066(String fileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", fileId);
        BiDataReporter.reportWithParams("1066", "click", params);
    }

}
