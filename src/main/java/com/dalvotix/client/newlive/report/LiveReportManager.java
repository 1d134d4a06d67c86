/*
 * Builds form parameters for two report requests and hands them to HttpRequestHelper with the
 * caller's listener, request code and tag, so responses come back through that listener. One
 * shared instance is reached through getInstance. reportSinger posts to a live endpoint, and
 * reportRecent posts to the recent report endpoint, using the numeric type to choose which ids it
 * sends.
 */
package com.dalvotix.client.newlive.report;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class LiveReportManager {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * once, at that point.
     */
    private static class InstanceHolder {
        static final LiveReportManager INSTANCE = new LiveReportManager();
    }

    public static LiveReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * @param listener   异步请求返回的监听函数
     * @param userId     用户的id
     * @param starUserId 主播的id
     */
    public void reportSinger(JsonResponseListener2 listener, String userId, String starUserId,
                             String reportType, String reportNote, int requestCode, String tag) {
        String url = ApiUrls.liveTestUrl + "api.php?action=Report&fun=singer";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", userId);
        map.put("starUserId", starUserId);
        map.put("reportType", reportType);
        map.put("reportNote", reportNote);
        HttpRequestHelper.request(listener, url, map,requestCode, tag);
    }

    public void reportRecentDefault(JsonResponseListener2 listener, String sign, String id, int type, String reason,
                                    String songType, int songId, String rplId, int requestCode, String tag) {
        // Delegates with an empty vid, so types that read vid (11, 12 and 13) send an empty value
        // from this entry point.
        getInstance().reportRecent(listener, sign, id, type, reason, songType, songId, rplId, "", requestCode, tag);
    }

    /**
     * 举报评论
     */
    public void reportRecent(JsonResponseListener2 listener, String sign, String id, int type, String reason,
                             String songType, int songId, String rplId, String vid, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "recent/Report";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("type", String.valueOf(type));
        map.put("reason", reason);
        map.put("rplId", rplId);
        // Type decides what goes under id. 12 sends id plus vid, 11 sends vid as the id, 13 sends
        // rplId as the id with id moved to cid plus vid, and any other type sends id unchanged.
        // For example, type 13 with id "c1" and rplId "r9" sends id=r9 and cid=c1.
        switch (type) {
            case 12:
                map.put("id", id);
                map.put("vid", vid);
                break;
            case 11:
                map.put("id", vid);
                break;
            case 13:
                map.put("id", rplId);
                map.put("cid", id);
                map.put("vid", vid);
                break;
            default:
                map.put("id", id);
                break;
        }
        // Only type 3 adds song fields, and songId is sent as its decimal string.
        if (type == 3) {
            map.put("songType", songType);
            map.put("songId", String.valueOf(songId));
        }
        HttpRequestHelper.request(listener, url, map,requestCode, tag);
    }

}
