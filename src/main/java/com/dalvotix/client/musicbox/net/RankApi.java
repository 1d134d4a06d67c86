/*
 * Builds rank requests against AppConfig.baseUrl. The detail and list requests are asynchronous
 * and go through RequestSender, with replies delivered to the given listener. getRank sends the
 * same detail request synchronously through ApiClient and parses it straight into a SongRank.
 */
package com.dalvotix.client.musicbox.net;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.RequestSender;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.SongRank;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.song.SongParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankApi {

    private RankApi() {

    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily without explicit locking.
     */
    private static class Holder {
        static final RankApi INSTANCE = new RankApi();
    }

    public static RankApi getInstance() {
        return Holder.INSTANCE;
    }

    public void getRankDetail(JsonResponseListener listener, int requestId, String entityId, int pageSize, int pageIndex, String time, String tag) {
        String url = AppConfig.baseUrl + "rank/detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", entityId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        // The field lists here must stay in step with those in getRank, because both requests feed
        // the same song parser.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        // The time filter is sent only when non-empty; null or "" requests the rank without it.
        if (!TextUtils.isEmpty(time))
            params.put("time", time);
        RequestSender.get(listener, url, params, requestId, tag);
    }

    /**
     * 获取音乐榜单列表
     */
    public void getRankList(JsonResponseListener listener, JsonResultCallback callback, int requestId, String tag) {

        String url = AppConfig.baseUrl + "rank/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The list request always asks for a count of 4.
        params.put("count", String.valueOf(4));

        // The cached sender gets both the listener and the result callback, so a reply may arrive
        // through either one.
        RequestSender.getCached(listener, callback, url, params, requestId, tag);
    }

    /**
     * One page (1-based) of a rank, the same request as getRankDetail without the time filter;
     * synchronous, call it off the main thread. Null when the server says no or sends no data;
     * the rank's songs are null when the reply has none.
     */
    public SongRank getRank(String rankId, int pageSize, int pageIndex) throws AppException, JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", rankId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        ApiResponse response = ApiClient.requestApi(AppConfig.baseUrl + "rank/detail", params);
        if (!response.isOk() || TextUtils.isEmpty(response.getData())) {
            return null;
        }
        // Malformed data throws a JSONException to the caller instead of returning null.
        JSONObject data = new JSONObject(response.getData());
        SongRank rank = new SongRank();
        rank.setId(data.optString("id"));
        rank.setName(data.optString("name"));
        rank.setPhotoUrl(data.optString("photo"));
        rank.setBigPhotoUrl(data.optString("photoBig"));
        if (!data.isNull("songs")) {
            JSONArray array = new JSONArray(data.getString("songs"));
            ArrayList<Song> songs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                songs.add(SongParser.parseSongWithUser(array.getJSONObject(i)));
            }
            rank.setSongs(songs);
        }
        return rank;
    }
}
