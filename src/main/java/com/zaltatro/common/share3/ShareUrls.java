/*
 * Builds share page URLs by appending fixed paths to a web base URL that setWebBaseUrl can
 * replace. Each getter concatenates when called, so its result follows the current base, unlike
 * constants copied earlier. The %s slots are filled later with ids by the caller.
 */
package com.zaltatro.common.share3;

import android.text.TextUtils;

public class ShareUrls {
    static String shareBaseUrl = "";
    /**
     * Has its own host and does not follow the web base URL.
     */
    static String arrangerUrlFormat = "http://arranger.music.example/share/index/%s";
    private static String webBaseUrl = "";

    public static void setWebBaseUrl(String webBaseUrl) {
        // An empty value, or one with no "http" anywhere in it, is ignored and the old base is
        // kept. The check is a substring test, so "http" need not be a prefix.
        if (!TextUtils.isEmpty(webBaseUrl) && webBaseUrl.indexOf("http") >= 0 && !webBaseUrl.equals("")) {
            ShareUrls.webBaseUrl = webBaseUrl;
        }
    }


    public static String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public static String getArrangerUrlFormat() {
        return arrangerUrlFormat;
    }

    public static String getPosterClickUrl() {
        String kugouUrl = webBaseUrl + "/poster/click?itemId=4";
        return kugouUrl;
    }

    //歌曲分享
    public static String getSongShareUrl() {
        // With base B, formatting this with 123 and 1 gives
        // B/topic/share/song/#/?songid=123&songtype=1.
        String kugouUrl = webBaseUrl + "/topic/share/song/#/?songid=%s&songtype=%s";
        return kugouUrl;
    }

    public static String getSongListShareUrl() {//歌单
        String kugouUrl = webBaseUrl + "/topic/share/songlist/#/?id=%s";
        return kugouUrl;
    }

    public static String getPropSongShareUrl(){
        String kugouUrl = webBaseUrl + "/topic/share/propsong/#/?userid=%s";
        return kugouUrl;
    }

    public static String getDynamicShareUrl() {//动态
        String kugouUrl = webBaseUrl + "/topic/share/dynamics/#/?dynamicId=%s&dynamicType=%s&apiVersion=1";
        return kugouUrl;
    }

    public static String getCircleShareUrl() {//圈子
        String kugouUrl = webBaseUrl + "/topic/share/circle/#/?id=%s";
        return kugouUrl;
    }
    public static String getMvShareUrl() {//mv
        String kugouUrl = webBaseUrl + "/m/home/videoDetail?mvId=%s";
        return kugouUrl;
    }
    public static String getUserShareUrl() {
        String kugouUrl = webBaseUrl + "/topic/share/user/#/?userid=%s";
        return kugouUrl;
    }


    public static String getSingerShareUrl() {//歌手
        String kugouUrl = webBaseUrl + "/topic/share/singer/#/?userid=%s";
        return kugouUrl;
    }

    public static String getWebBaseUrl() {
        String kugouUrl = webBaseUrl + "";
        return kugouUrl;
    }

    public static String getVlogShareUrl() {
        String kugouUrl = webBaseUrl + "/topic/share/vlog?vid=%s";
        return kugouUrl;
    }
    public static String getPosterShareUrl() {//海报分享
        // Returns the same string as getPosterClickUrl.
        String kugouUrl = "" + getPosterClickUrl()  +"";
        return kugouUrl;
    }

}
