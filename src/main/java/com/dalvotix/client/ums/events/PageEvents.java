/*
 * Passes analytics events for screen-level interactions to BiDataReportUtil, one static method per
 * event id, each giving the id string and an action kind of either click or exposure. Click
 * methods either send the bare action or first pack their arguments into a fresh HashMap under
 * fixed keys such as xxid, specialid, mixsongid, mvid, qzid, type, sty and ivar1. The list
 * exposure methods share one pattern: a static boolean guard lets each report go out at most once
 * while its flag stays true, and the ids of the list items are joined with ';' into a single
 * strlist value. Those flags are the only state the class holds. No method here resets any flag to
 * false, so the first exposure call for each list is the one that counts.
 */
package com.dalvotix.client.ums.events;

import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.RecommendBean;
import com.dalvotix.client.farm.model.RecommendSong;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按页面归类
 */
public class PageEvents {
    /**
     * 启动页（5s）
     */
    public static void reportExposure1001() {
        // Parameterless events pass only the id and the action kind; this one uses exposure, where
        // most other parameterless methods use click.
        BiDataReportUtil.reportAction("1001", "exposure");
    }

    /**
     * 启动页跳转
     */
    public static void reportClick1002() {
        BiDataReportUtil.reportAction("1002", "click");
    }

    /**
     * 闪屏页（3-5s）
     */
    public static void reportClick1003() {
        BiDataReportUtil.reportAction("1003", "click");
    }

    /**
     * 点击唱一首
     */
    public static void reportClick1004() {
        BiDataReportUtil.reportAction("1004", "click");
    }

    /**
     * 点击听一首
     */
    public static void reportClick1005() {
        BiDataReportUtil.reportAction("1005", "click");
    }

    /**
     * 点击歌还
     */
    public static void reportClick1006(String id) {
        // Each call builds its own HashMap, so no parameter map is shared between calls or
        // threads; the id goes in as given, including null, since HashMap accepts null values.
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1006", "click", params);
    }

    /**
     * 点击首页搜索图标
     */
    public static void reportClick1007() {
        BiDataReportUtil.reportAction("1007", "click");
    }

    /**
     * 头图
     */
    public static boolean bannerExposed = false;

    /**
     * Reports the banner ids at most once: the public flag bannerExposed is checked and then set
     * before anything is built, so the first call wins even if its list is null or empty, and
     * later calls with real data send nothing until other code sets the flag back to false.
     */
    public static void reportBannerExposure(ArrayList<Banner> bean) {
        if (bannerExposed) return;
        bannerExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        // A null list is skipped rather than dereferenced, which yields an empty strlist; a null
        // element inside the list would still throw NullPointerException at getId.
        if (bean != null && bean.size() > 0) {
            for (Banner temp : bean) {
                // If getId returns a null reference, StringBuilder appends the four letters null,
                // so such an item still takes a slot in the joined list.
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        // The trailing ';' is removed whenever the string is not empty.
        // "7;42;" becomes "7;42", and a single id 12 gives "12".
        if (strList.length() > 0) {
            // The length guard matters: for an empty string, substring(0, -1) would throw
            // StringIndexOutOfBoundsException, so an empty list reports strlist as the empty
            // string instead.
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        // The whole list travels as one string value under strlist, not as a list object, so a
        // receiver has to split on ';' to get the ids back.
        BiDataReportUtil.reportActionWithParams("1008", "exposure", params);
    }

    /**
     * 点击头图
     */
    public static void reportClick1009(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1009", "click", params);
    }

    /**
     * 点击消息
     */
    public static void reportClick1010() {
        BiDataReportUtil.reportAction("1010", "click");
    }

    /**
     * 动态tab（动态tab/歌房tab）
     */
    public static void reportClick1011(int type) {
        Map<String, Object> params = new HashMap<>();
        // The int type is autoboxed to an Integer in the Object map, unlike the String ids
        // elsewhere, so this value reaches the reporter as a number.
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("1011", "click", params);
    }

    /**
     * 主播招募
     */
    public static void reportClick1012() {
        BiDataReportUtil.reportAction("1012", "click");
    }

    /**
     * 推荐\圈子（歌房）
     */
    public static void reportClick1013(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("1013", "click", params);
    }

    /**
     * 话题
     */
    public static void reportClick1014() {
        BiDataReportUtil.reportAction("1014", "click");
    }

    /**
     * 点击话题
     */
    public static void reportClick1016(String id) {
        // Topic clicks key the id as specialid, the same key used by the song list click, while
        // most other item clicks use xxid.
        Map<String, Object> params = new HashMap<>();
        params.put("specialid", id);
        BiDataReportUtil.reportActionWithParams("1016", "click", params);
    }

    /**
     * 电台
     */
    public static void reportClick1017() {
        BiDataReportUtil.reportAction("1017", "click");
    }

    /**
     * 歌单
     */
    public static boolean djSongListExposed = false;

    /**
     * Same once-only pattern as the banner exposure, with its own public flag djSongListExposed,
     * so the two lists are tracked separately and either flag can be reset from outside this
     * class.
     */
    public static void reportDjSongListExposure(List<DJSongList> bean) {
        if (djSongListExposed) return;
        djSongListExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (DJSongList temp : bean) {
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        // Same trimming rule: a non-empty joined string loses its trailing ';'.
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1018", "exposure", params);
    }

    /**
     * 点击歌单
     */
    public static void reportClick1019(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("specialid", id);
        BiDataReportUtil.reportActionWithParams("1019", "click", params);
    }

    /**
     * 音乐人
     */
    public static void reportClick1020() {
        BiDataReportUtil.reportAction("1020", "click");
    }

    /**
     * 点击歌曲
     */
    public static void reportClick1021(String id) {
        Map<String, Object> params = new HashMap<>();
        // Song clicks use the key mixsongid with the id passed through as a String; compare
        // reportClick20140, which takes an int and converts it.
        params.put("mixsongid", id);
        BiDataReportUtil.reportActionWithParams("1021", "click", params);
    }

    /**
     * 点击歌手
     */
    public static void reportClick1022() {
        BiDataReportUtil.reportAction("1022", "click");
    }

    /**
     * 场景
     */
    public static void reportClick1023() {
        BiDataReportUtil.reportAction("1023", "click");
    }

    /**
     * 热门
     */
    public static void reportClick1024() {
        BiDataReportUtil.reportAction("1024", "click");
    }

    /**
     * 点击热门
     */
    public static void reportClick1025(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", id);
        BiDataReportUtil.reportActionWithParams("1025", "click", params);
    }

    /**
     * MV
     */
    public static void reportClick1026() {
        BiDataReportUtil.reportAction("1026", "click");
    }

    /**
     * 分类
     */
    public static void reportClick1027() {
        BiDataReportUtil.reportAction("1027", "click");
    }

    /**
     * 声入人心
     */
    public static void reportClick1028() {
        BiDataReportUtil.reportAction("1028", "click");
    }

    /**
     * MV首页
     */
    private static boolean mvExposed = false;

    /**
     * Unlike the banner and song-list flags, mvExposed is private and nothing in this class clears
     * it, so this exposure goes out at most once for as long as the class stays loaded.
     */
    public static void reportMvExposure(List<MVEntity> bean) {
        if (mvExposed) return;
        mvExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (MVEntity temp : bean) {
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        // Same rule: with ids 3 and 8, "3;8;" becomes "3;8", and a lone "3;" becomes "3".
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1029", "exposure", params);
    }

    /**
     * MV首页点击MV
     */
    public static void reportClick1030(String id) {
        Map<String, Object> params = new HashMap<>();
        // The MV click keys its id as mvid, and no other method here uses that key.
        params.put("mvid", id);
        BiDataReportUtil.reportActionWithParams("1030", "click", params);
    }

    /**
     * 点击搜索图标
     */
    public static void reportClick1031() {
        BiDataReportUtil.reportAction("1031", "click");
    }

    /**
     * 最新最热
     */
    public static void reportClick1032() {
        BiDataReportUtil.reportAction("1032", "click");
    }

    /**
     * 推荐
     */
    private static boolean recommendExposed = false;

    /**
     * Once-only exposure of recommended items behind the private recommendExposed flag, which this
     * class never clears.
     */
    public static void reportRecommendBeanExposure(List<RecommendBean> bean) {
        if (recommendExposed) return;
        recommendExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (RecommendBean temp : bean) {
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        // Worked case for the shared join: an empty list leaves the builder empty, the length
        // guard skips trimming, and 1033 is reported with strlist set to the empty string, which
        // also uses up the once-only flag.
        String strList = stringBuilder.toString();
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1033", "exposure", params);
    }

    /**
     * 点击推荐
     */
    public static void reportClick1034(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1034", "click", params);
    }

    /**
     * 创建歌单
     */
    public static void reportClick1035() {
        BiDataReportUtil.reportAction("1035", "click");
    }

    /**
     * 听歌识曲
     */
    public static void reportClick1036() {
        BiDataReportUtil.reportAction("1036", "click");
    }

    /**
     * 点击推荐歌单
     */
    public static void reportClick1037(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1037", "click", params);
    }

    /**
     * 点击热门话题
     */
    public static void reportClick1038(String id, int type) {
        // Two-field click: the String id goes under xxid and the int type is autoboxed under type;
        // the order of the puts does not matter since HashMap keeps no insertion order.
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("1038", "click", params);
    }


    /**
     * 歌手专区
     */
    public static void reportClick1040() {
        BiDataReportUtil.reportAction("1040", "click");
    }

    /**
     * 工作室
     */
    public static void reportClick1041() {
        BiDataReportUtil.reportAction("1041", "click");
    }

    /**
     * 点击歌手专区
     */
    public static void reportClick1042(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1042", "click", params);
    }

    /**
     * 点击工作室电台
     */
    public static void reportClick1043(String id, int type) {
        // Same two-field shape as reportClick1038; only the event id it sends differs.
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("1043", "click", params);
    }

    /**
     * 热门电台
     */
    public static void reportClick1045() {
        BiDataReportUtil.reportAction("1045", "click");
    }

    /**
     * 话题banner
     */
    private static boolean topicExposed = false;

    /**
     * Topic banner exposure reports under 1047 behind the private topicExposed flag, while the
     * matching clicks from reportClick1048 have no such guard and go out on every call.
     */
    public static void reportTopicExposure(List<Topic> bean) {
        if (topicExposed) return;
        topicExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (Topic temp : bean) {
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1047", "exposure", params);
    }

    /**
     * 点击话题banner
     */
    public static void reportClick1048(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1048", "click", params);
    }

    /**
     * 关注
     */
    public static void reportClick1049() {
        BiDataReportUtil.reportAction("1049", "click");
    }

    /**
     * 点击热门
     */
    public static void reportClick1050(String id) {
        // Same parameter shape as reportClick1025 but a separate event id, so the two hot-item
        // clicks are counted apart.
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", id);
        BiDataReportUtil.reportActionWithParams("1050", "click", params);
    }


    /**
     * 影音榜
     */
    public static void reportClick1051() {
        BiDataReportUtil.reportAction("1051", "click");
    }

    /**
     * 翻唱榜
     */
    public static void reportClick1052() {
        BiDataReportUtil.reportAction("1052", "click");
    }

    /**
     * 点击影音榜
     */
    public static void reportClick1053(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", id);
        BiDataReportUtil.reportActionWithParams("1053", "click", params);
    }

    /**
     * 点击翻唱榜
     */
    public static void reportClick1054(String id, int type) {
        // The only mixsongid click that also carries an int type, which is boxed to Integer in the
        // map.
        Map<String, Object> params = new HashMap<>();
        params.put("mixsongid", id);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("1054", "click", params);
    }

    /**
     * 关注tab
     */
    public static void reportClick1055() {
        BiDataReportUtil.reportAction("1055", "click");
    }

    /**
     * 客户端内-点击关注
     */
    public static void reportClick1056() {
        BiDataReportUtil.reportAction("1056", "click");
    }

    /**
     * 点击进入圈子
     */
    public static void reportClick1057(String id) {
        Map<String, Object> params = new HashMap<>();
        // Circle entry clicks key the id as qzid, which no other method here uses.
        params.put("qzid", id);
        BiDataReportUtil.reportActionWithParams("1057", "click", params);
    }

    /**
     * 取消关注
     */
    public static void reportClick1058() {
        BiDataReportUtil.reportAction("1058", "click");
    }

    /**
     * 点击开播
     */
    public static void reportClick1059(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", id);
        BiDataReportUtil.reportActionWithParams("1059", "click", params);
    }

    /**
     * 圈动态组件曝光
     */
    private static boolean circleActiveExposed = false;

    /**
     * Once-only exposure of circle activity items behind the private circleActiveExposed flag; the
     * ids go through the same ';' join and trailing trim.
     */
    public static void reportCircleActiveExposure(List<CircleActive> bean) {
        if (circleActiveExposed) return;
        circleActiveExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (CircleActive temp : bean) {
                // Duplicates are not filtered: two items that both have id 4 build "4;4;", which
                // the trim turns into "4;4".
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1060", "exposure", params);
    }

    /**
     * 点击话题
     */
    public static void reportClick1061() {
        BiDataReportUtil.reportAction("1061", "click");
    }

    /**
     * 推荐-热门
     */
    private static boolean recommendSongExposed = false;

    /**
     * Once-only exposure of the recommend-hot song ids, with its own private flag. The same
     * trailing-separator trimming rule applies to strlist.
     */
    public static void reportRecommendSongExposure(List<RecommendSong> bean) {
        // The flag is set before the loop runs, so an exception thrown from getId still leaves it
        // true, and no later call retries the report.
        if (recommendSongExposed) return;
        recommendSongExposed = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (bean != null && bean.size() > 0) {
            for (RecommendSong temp : bean) {
                stringBuilder.append(temp.getId());
                stringBuilder.append(";");
            }
        }
        String strList = stringBuilder.toString();
        if (strList.length() > 0) {
            strList = strList.substring(0, strList.length() - 1);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("strlist", strList);
        BiDataReportUtil.reportActionWithParams("1062", "exposure", params);
    }

    /**
     * 曲库首页---金曲榜（昨日金曲榜）
     */
    public static void reportExposure20137() {
        // Parameterless events in the 201xx range go through reportActionWithParams with a fresh,
        // empty HashMap rather than through reportAction, so they reach the reporter with an
        // explicit empty parameter map.
        BiDataReportUtil.reportActionWithParams("20137", "exposure", new HashMap<>());
    }

    /**
     * 曲库首页---金曲榜（今日金曲榜）
     */
    public static void reportClick20138() {
        BiDataReportUtil.reportActionWithParams("20138", "click", new HashMap<>());
    }

    /**
     * 曲库首页---金曲榜（全部）
     */
    public static void reportClick20139() {
        BiDataReportUtil.reportActionWithParams("20139", "click", new HashMap<>());
    }

    /**
     * 曲库首页---金曲榜（点击歌曲）
     */
    public static void reportClick20140(String sty, int mixSongId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sty", sty);
        // The int id is turned into its decimal text before it is stored, so 305 goes in as the
        // String "305", matching the String values of the other mixsongid clicks.
        params.put("mixsongid", String.valueOf(mixSongId));
        BiDataReportUtil.reportActionWithParams("20140", "click", params);
    }


    /**
     * 曲库首页---校友榜（昨日校友榜）
     */
    public static void reportExposure20141() {
        BiDataReportUtil.reportActionWithParams("20141", "exposure", new HashMap<>());
    }

    /**
     * 曲库首页---校友榜（今日校友榜）
     */
    public static void reportClick20142() {
        BiDataReportUtil.reportActionWithParams("20142", "click", new HashMap<>());
    }

    /**
     * 曲库首页---校友榜（全部）
     */
    public static void reportClick20143() {
        BiDataReportUtil.reportActionWithParams("20143", "click", new HashMap<>());
    }

    /**
     * 曲库首页---校友榜（点击歌曲）
     */
    public static void reportClick20144(String sty, int mixSongId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sty", sty);
        // Identical to reportClick20140 except for the event id; mixSongId has no range check, so
        // 0 or a negative value is stored as its text, such as "0".
        params.put("mixsongid", String.valueOf(mixSongId));
        BiDataReportUtil.reportActionWithParams("20144", "click", params);
    }

    /**
     * 曲库首页---校园歌曲--运营位曝光
     */
    public static void reportExposure20145() {
        // Exposure with no parameters and no once-only flag, so every call reports again, unlike
        // the list exposures above.
        BiDataReportUtil.reportActionWithParams("20145", "exposure", new HashMap<>());
    }

    /**
     * 曲库首页---校园歌曲--运营位点击
     */
    public static void reportClick20146(String type, String ivar1) {
        Map<String, Object> params = new HashMap<>();
        // The arguments arrive as (type, ivar1) but are stored by key, so swapping them at a call
        // site would mislabel the values rather than fail.
        params.put("ivar1", ivar1);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("20146", "click", params);
    }

    /**
     * 曲库首页---曲风--点击
     */
    public static void reportClick20147(String type, String ivar1) {
        Map<String, Object> params = new HashMap<>();
        // Same two-string shape and key names as reportClick20146; only the event id tells the two
        // apart.
        params.put("ivar1", ivar1);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("20147", "click", params);
    }
}
