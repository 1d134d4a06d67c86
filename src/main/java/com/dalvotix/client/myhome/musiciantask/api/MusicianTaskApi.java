/*
 * Keeps one shared MusicianTaskApi and offers one method per endpoint. Each method appends a path
 * to ApiUrls.baseUrl, builds an ordered string parameter map when the endpoint needs one, and
 * passes it with the caller's callback, rsType and token to HttpRequestHelper.request. Results
 * arrive through the JsonResponseListener2 callback, never as return values. Some methods send
 * their map through UrlSigner.passThroughParams with the URL first, others send it as built or
 * send null. The object holds no state of its own, so calls do not depend on one another or on
 * their order.
 */
package com.dalvotix.client.myhome.musiciantask.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MusicianTaskApi {

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance call, so
     * exactly one MusicianTaskApi is created lazily and without explicit locking.
     */
    private static class InstanceHolder {
        final static MusicianTaskApi instance = new MusicianTaskApi();
    }

    /**
     * Private so that the holder is the only place an instance can be created.
     */
    private MusicianTaskApi() {}

    public static MusicianTaskApi getInstance() {
        return MusicianTaskApi.InstanceHolder.instance;
    }

    /**
     * 拉取商品列表
     */
    public void fetchGoodLists(JsonResponseListener2 callback, int page, int pageSize, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/GoodLists";

        // LinkedHashMap keeps insertion order, so page is handed on ahead of pageSize; both are
        // sent as decimal strings, for example page 2 becomes "2".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 音乐人签到
     */
    public void signIn(JsonResponseListener2 callback, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/sign";
        // The cast gives the null a Map type so it matches the Map parameter of request; this
        // endpoint adds no parameters of its own.
        HttpRequestHelper.request(callback, url, (Map<String, String>) null, rsType, token);
    }

    /**
     * 获取音乐人任务信息
     */
    public void fetchMusicianTaskInfo(JsonResponseListener2 callback, int rsType, String token) {
        // The action is carried in the URL's query string rather than in the parameter map.
        String url = ApiUrls.baseUrl + "circle/circlemain?action=musician_center/get_musician_task_info";
        HttpRequestHelper.request(callback, url, (Map<String, String>) null, rsType, token);
    }

    /**
     * 领取音乐人任务奖励
     */
    public void drawMusicianBean(JsonResponseListener2 callback, int taskId, int rsType, String token) {
        String url = ApiUrls.baseUrl + "circle/circlemain?action=musician_center/draw_musician_bean";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("task_id", String.valueOf(taskId));
        // The map returned by passThroughParams, which also receives the URL, replaces the local
        // map, and only that returned map is sent.
        params = UrlSigner.passThroughParams(params, url);

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 获取需要发行的歌曲
     */
    public void fetchSongsIssueNeed(JsonResponseListener2 callback, int rsType, String token) {
        String url = ApiUrls.baseUrl + "api/business?action=song/get_songs_issue_need";
        // A null LinkedHashMap still goes through passThroughParams, so even with no parameters of
        // its own this endpoint sends whatever that call returns.
        HttpRequestHelper.request(callback, url, UrlSigner.passThroughParams((LinkedHashMap<String, String>) null, url), rsType, token);
    }

    /**
     * 勾选已发行至其他平台的歌曲
     */
    public void issueSongsToOtherPlatform(JsonResponseListener2 callback, ArrayList<Song> list, int rsType, String token) {
        String url = ApiUrls.baseUrl + "api/business?action=song/issue_songs_to_other_platform";

        // The list must not be null, since list.size() is called on it; an empty list leaves the
        // builder empty and sends selected_songs as "".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        StringBuilder index = new StringBuilder();
        // Each song adds "kind:id," in list order; songs with kind K and id 5, then kind L and id
        // 9, produce "K:5,L:9," before trimming.
        for (int i = 0; i < list.size(); i++) {
            Song song = list.get(i);
            index.append(song.getSongKindStr()).append(":")
                    .append(song.getId()).append(",");
        }
        // Removes the trailing comma, turning "K:5,L:9," into "K:5,L:9"; an empty builder has
        // length 0 and is left alone.
        if (index.length() > 1) {
            index.deleteCharAt(index.length()-1);
        }
        params.put("selected_songs", index.toString());
        params = UrlSigner.passThroughParams(params, url);

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 获取音乐人权益图片
     */
    public void fetchMusicianRightImgs(JsonResponseListener2 callback, int rsType, String token) {
        String url = ApiUrls.baseUrl + "api/business?action=musician_center/get_musician_right_imgs";
        HttpRequestHelper.request(callback, url, UrlSigner.passThroughParams((LinkedHashMap<String, String>) null, url), rsType, token);
    }

    /**
     * 获取音乐人节操日志
     */
    public void fetchYdlog(JsonResponseListener2 callback, int page, int pageSize, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/ydlog";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 兑换商品
     */
    public void changeGoods(JsonResponseListener2 callback, int taskType, String songId, String songType, String send, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/GoodsChange";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The taskType argument is sent under the key id.
        params.put("id", String.valueOf(taskType));

        // TextUtils.isEmpty is true for both null and "", so each optional field is left out of
        // the request unless it has text.
        if (!TextUtils.isEmpty(send))
            params.put("send", send);

        if (!TextUtils.isEmpty(songId))
            params.put("songId", songId);

        if (!TextUtils.isEmpty(songType))
            params.put("songType", songType);

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 获取商品兑换记录
     */
    public void fetchGoodsChangeLog(JsonResponseListener2 callback, int page, int pageSize, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/GoodsChangeLog";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 拉取我的推荐歌曲
     */
    public void fetchMyRecommand(JsonResponseListener2 callback, int page, int pageSize, int rsType, String token) {
        String url = ApiUrls.baseUrl + "song/MyRecommand";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 获取商品兑换记录详情
     * @param id - 记录id
     */
    public void fetchGoodsChangeLogDetail(JsonResponseListener2 callback, int id, int rsType, String token) {
        String url = ApiUrls.baseUrl + "musician/GoodsChangeLogDetail";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(id));

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

    /**
     * 获取推荐歌曲详情
     */
    public void fetchMyRecommandDetail(JsonResponseListener2 callback, String songId, String songType, String addTime, int rsType, String token) {
        String url = ApiUrls.baseUrl + "song/MyRecommandDetail";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unlike changeGoods, these three values are put without checks, so null or empty
        // arguments are handed on as they are.
        params.put("songId", songId);
        params.put("songType", songType);
        params.put("addTime", addTime);

        HttpRequestHelper.request(callback, url, params, rsType, token);
    }

}
