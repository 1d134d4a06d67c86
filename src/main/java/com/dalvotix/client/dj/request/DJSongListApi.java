package com.dalvotix.client.dj.request;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DJSongListApi {
    private static class SingletonHolder {
        private static final DJSongListApi INSTANCE = new DJSongListApi();
    }

    public static DJSongListApi getInstance() {
        return DJSongListApi.SingletonHolder.INSTANCE;
    }

    private DJSongListApi() {
    }

    //请求用户歌单列表
    public void requestUserSongLists(JsonResponseListener2 l, int userId, int pageIndex, int pageSize, int what, String tag) {
        String url = ApiUrls.apiBaseUrl + "song/listsonglist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if(userId>0) params.put("userid", String.valueOf(userId));
        else params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("pageindex", String.valueOf(pageIndex));//当前页码
        params.put("pagesize", String.valueOf(pageSize));//每页个数
        HttpRequestHelper.request(l, url, params, what,tag);
    }
    //请求收藏歌单列表
    public void requestCollectedSongLists(JsonResponseListener2 l, int userId, int pageIndex, int pageSize, int what, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String url = ApiUrls.apiBaseUrl + "song/songlistcollectionlist";
        params.put("pageindex", String.valueOf(pageIndex));// 当前页
        params.put("pagesize", String.valueOf(pageSize));// 每页个数
        if (userId > 0) {
            params.put("userid", String.valueOf(userId));
        } else {
            params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        }
        params.put("status", String.valueOf(99));
        params.put("userfields", "");
        HttpRequestHelper.request(l, url, params, what, tag);
    }

    //创建歌单
    public void createSongList(JsonResponseListener2 l,String songListTitlt,int status,String tag){
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        String url = ApiUrls.apiBaseUrl + "song/createsonglist";
        param.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));//用户登入sign
        param.put("title", songListTitlt);// 歌单标题
        HttpRequestHelper.request(l, url, param, status, tag);
    }

    public void sortSongs(JsonResponseListener2 l,String userId,String songlistId,ArrayList<Song> songs
            ,int what,String tag) throws JSONException {

        JSONObject param=new JSONObject();
        JSONArray songSort = new JSONArray();
        param.put("user_id", userId);
        param.put("songlist_id", songlistId);
        for (int i=0;i<songs.size();i++) {
            songSort.put(buildSongSortKey(songs.get(i), i));
        }
        param.put("sorted_songs", songSort);
        HttpRequestHelper.postJson(l, "https://songlist-api.example/songlist/sort_songs", param, what,tag);
    }

    private String buildSongSortKey(Song song,int index) {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(song.getSongKindInt());
        stringBuilder.append("-");
        stringBuilder.append(song.getId());
        stringBuilder.append("-");
        stringBuilder.append(index+1);
        return stringBuilder.toString();
    }
    
    //取消收藏歌单
    public void deleteCollectedSongList(JsonResponseListener2 l,String songListID,int what,String tag){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String url = ApiUrls.apiBaseUrl + "song/songlistcollectiondelete";
        params.put("", songListID);// 歌单id
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));// 用户登入sign
        HttpRequestHelper.request(l, url, params, what,tag);
    }
    

    /**
     * Adds songs ("type$id", comma-joined) to a song list; synchronous, call it off the main thread.
     */
    public JsonResponse requestAddSongToList(String songListId, Context context, String songIds) throws TaggedException, AppException {
        return requestSongListSongs(ApiUrls.apiBaseUrl + "song/createsonglistsong", songListId, context, songIds);
    }

    /**
     * Removes songs ("type$id", comma-joined) from a song list; synchronous, call it off the main
     * thread.
     */
    public JsonResponse requestRemoveSongFromList(String songListId, Context context, String songIds) throws TaggedException, AppException {
        return requestSongListSongs(ApiUrls.apiBaseUrl + "song/deletesonglistsong", songListId, context, songIds);
    }

    private JsonResponse requestSongListSongs(String url, String songListId, Context context, String songIds) throws TaggedException, AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", songListId);
        params.put("sign", android.net.Uri.decode(UserApi.getLoginSign(context)));
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("songid", songIds);
        return ApiClient.request(url, params);
    }

    /**
     * Logs a share of the song to the platform ("wechat", "QQ", "QZone", "SinaWeibo");
     * synchronous, call it off the main thread. True when the server accepted it.
     */
    public boolean requestShareLog(Song song, String platform) throws TaggedException, AppException, JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("platform", platform);
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("sign", android.net.Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        JsonResponse response = ApiClient.request(ApiUrls.apiBaseUrl + "song/share", params);
        return response != null && response.isSuccess();
    }

    /** requestShareLog, with a failed request reported as a ServerException. */
    public boolean shareSong(Song song, String platform) throws AppException, JSONException {
        try {
            return requestShareLog(song, platform);
        } catch (TaggedException e) {
            throw new com.dalvotix.client.net.ServerException(e.getMessage());
        }
    }
}
