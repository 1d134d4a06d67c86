/*
 * Builds the server requests for song lists: listing own or collected lists, creating, sorting,
 * updating and uncollecting lists, adding and removing songs, logging shares, and reading
 * collections, squares and recommendations. The singleton keeps no state, and every call builds a
 * fresh ordered parameter map from its arguments plus the signed-in user's id or login sign from
 * UserApi. Methods taking a JsonResponseListener2 hand the request to HttpRequestHelper and answer
 * through that listener under the caller's request code. The others call ApiClient or a multipart
 * post on the calling thread and return or parse the result themselves.
 */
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

import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.parser.SongParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DJSongListApi {
    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * guarantees it is created once even with concurrent callers.
     */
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
        // A positive userId asks for that user's lists; zero or a negative value falls back to the
        // signed-in user's id.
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
            // Without a positive userId, the URL-decoded login sign identifies the user, and no
            // userid parameter is sent.
            params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        }
        // status 99 and an empty userfields go out on this request and also in getCollectionList
        // and requestCollectionList, which keeps the three collected-list requests alike.
        params.put("status", String.valueOf(99));
        params.put("userfields", "");
        HttpRequestHelper.request(l, url, params, what, tag);
    }

    /**
     * The current user's own song lists, as requestUserSongLists asks them; a non-null cache
     * callback first gets the last good answer under the same request code.
     */
    public void getSongsInList(JsonResponseListener2 l, com.jalratia.wsing.http.JsonResultCallback cache,
                               int pageIndex, int pageSize, int what, String tag) {
        String url = ApiUrls.apiBaseUrl + "song/listsonglist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        // toCacheListener maps a null cache to a null listener, so passing null skips the cached
        // answer.
        HttpRequestHelper.requestWithCache(l, toCacheListener(cache), url, params, what, tag);
    }

    /**
     * The song lists the current user collected, as requestCollectedSongLists asks them; a
     * non-null cache callback first gets the last good answer under the same request code.
     */
    public void getCollectionList(JsonResponseListener2 l, com.jalratia.wsing.http.JsonResultCallback cache,
                                  int pageIndex, int pageSize, int what, String tag) {
        String url = ApiUrls.apiBaseUrl + "song/songlistcollectionlist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("status", String.valueOf(99));
        params.put("userfields", "");
        HttpRequestHelper.requestWithCache(l, toCacheListener(cache), url, params, what, tag);
    }

    /**
     * Adapts the caller's JsonResultCallback to the JsonResponseListener that HttpRequestHelper
     * takes, forwarding each response and its request code unchanged. A null input gives a null
     * output.
     */
    private static com.jalratia.wsing.json.JsonResponseListener toCacheListener(
            final com.jalratia.wsing.http.JsonResultCallback cache) {
        if (cache == null) {
            return null;
        }
        return new com.jalratia.wsing.json.JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response, int reqCode) {
                cache.onResult(response, reqCode);
            }
        };
    }

    //创建歌单
    public void createSongList(JsonResponseListener2 l,String songListTitlt,int status,String tag){
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        String url = ApiUrls.apiBaseUrl + "song/createsonglist";
        // The sign is URL-decoded before it is sent, as in the other listener-based requests here.
        param.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));//用户登入sign
        param.put("title", songListTitlt);// 歌单标题
        // The status argument is used as the request code, not sent as a parameter.
        // DJSongListListRequest passes 1 and handles only what == 1 in its listener.
        HttpRequestHelper.request(l, url, param, status, tag);
    }

    public void sortSongs(JsonResponseListener2 l,String userId,String songlistId,ArrayList<Song> songs
            ,int what,String tag) throws JSONException {

        JSONObject param=new JSONObject();
        JSONArray songSort = new JSONArray();
        param.put("user_id", userId);
        param.put("songlist_id", songlistId);
        for (int i=0;i<songs.size();i++) {
            // Each song becomes one kind-id-position string, with its place in the list giving the
            // position.
            songSort.put(buildSongSortKey(songs.get(i), i));
        }
        param.put("sorted_songs", songSort);
        // Unlike the form requests under apiBaseUrl, this one posts a JSON body to its own fixed
        // URL.
        HttpRequestHelper.postJson(l, "https://songlist-api.example/songlist/sort_songs", param, what,tag);
    }

    /**
     * Position is 1-based: a song with kind 1 and id 42 at index 0 gives "1-42-1".
     */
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
        params.put("id", songListID);// 歌单id
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));// 用户登入sign
        HttpRequestHelper.request(l, url, params, what,tag);
    }
    

    /**
     * Adds songs ("type$id", comma-joined) to a song list; synchronous, call it off the main thread.
     */
    public JsonResponse requestAddSongToList(String songListId, Context context, String songIds) throws TaggedException, AppException {
        // Shares the url-taking requestSongListSongs with the remove call; only the endpoint
        // differs.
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
        // Uri.decode leaves '+' as it is, unlike the URLDecoder.decode used by the listener-based
        // requests.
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
        // A null response and a non-success response both give false.
        return response != null && response.isSuccess();
    }

    /** FriendsChain/InviteReward for the signed-in user; synchronous, call it off the main thread. */
    public JsonResponse requestInviteReward() throws TaggedException, AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("sign", android.net.Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        return ApiClient.request(ApiUrls.apiBaseUrl + "FriendsChain/InviteReward", params);
    }

    /** requestShareLog, with a failed request reported as a ServerException. */
    public boolean shareSong(Song song, String platform) throws AppException, JSONException {
        try {
            return requestShareLog(song, platform);
        } catch (TaggedException e) {
            // Only TaggedException is converted, and it keeps its message; AppException and
            // JSONException pass through unchanged.
            throw new com.dalvotix.client.net.ServerException(e.getMessage());
        }
    }

    /**
     * The user's collected songs after listTime (empty for the first page); the parsed songs are
     * added to songs. Synchronous, call it off the main thread.
     */
    public JsonResponse requestCollection(String listTime, ArrayList<Song> songs) throws TaggedException, AppException, JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userid", String.valueOf(UserApi.getUserId()));
        // A null listTime is treated the same as an empty one, so lastModifyTime is left out.
        if (listTime != null && listTime.length() > 0) {
            params.put("lastModifyTime", listTime);
        }
        // CT in this field list is what parseSongs copies into each song's collected time.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        JsonResponse response = ApiClient.request(ApiUrls.apiBaseUrl + "song/collection", params);
        parseSongs(response, songs);
        return response;
    }

    /**
     * One page (1-based) of the songs of a song list; the parsed songs are added to songs.
     * Synchronous, call it off the main thread.
     */
    public JsonResponse requestSongListSongs(String songListId, int pageIndex, int pageSize, ArrayList<Song> songs) throws TaggedException, AppException, JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", songListId);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        JsonResponse response = ApiClient.request(ApiUrls.apiBaseUrl + "song/getsonglistsong", params);
        parseSongs(response, songs);
        return response;
    }

    /**
     * Only appends and never clears, so songs already in the list stay. A null, failed or
     * empty-data response adds nothing and is not treated as an error.
     */
    private void parseSongs(JsonResponse response, ArrayList<Song> songs) throws JSONException {
        if (response == null || !response.isSuccess() || response.getData() == null || response.getData().length() == 0) {
            return;
        }
        JSONArray array = new JSONArray(response.getData());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Song song = SongParser.parseSongWithUser(o);
            // Entries that SongParser returns as null are skipped rather than added.
            if (song == null) continue;
            // The collected time is set only when the entry has CT; otherwise the parser's value
            // is kept.
            if (o.has("CT")) song.setCollectedTime(o.optString("CT"));
            songs.add(song);
        }
    }

    /**
     * One page (1-based) of the song lists the user collected; the parsed lists are added to
     * lists. Synchronous, call it off the main thread.
     */
    public JsonResponse requestCollectionList(int pageIndex, int pageSize, ArrayList<DJSongList> lists) throws TaggedException, AppException, JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("status", String.valueOf(99));
        params.put("userfields", "");
        JsonResponse response = ApiClient.request(ApiUrls.apiBaseUrl + "song/songlistcollectionlist", params);
        // Uses the same guard as parseSongs: a null, failed or empty answer returns the response
        // with lists untouched. Lists that DJSongListParser rejects for their status are left out.
        if (response != null && response.isSuccess() && response.getData() != null && response.getData().length() > 0) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                DJSongList list = DJSongListParser.parseSongList(array.getJSONObject(i));
                if (list != null) lists.add(list);
            }
        }
        return response;
    }

    /** Removes a collected song list; synchronous, call it off the main thread. */
    public JsonResponse requestDeleteCollection(String songListId, String sign) throws TaggedException, AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", songListId);
        // sign goes out exactly as the caller passes it; nothing here decodes it.
        params.put("sign", sign);
        return ApiClient.request(ApiUrls.apiBaseUrl + "song/songlistcollectiondelete", params);
    }

    /**
     * Saves the song list's title, labels, description and, when photo is not null, its cover;
     * returns the response body. Synchronous, call it off the main thread.
     */
    public String requestUpdateSongList(String sign, DJSongList songList, File photo) throws UnsupportedEncodingException, IOException, TaggedException {
        Charset utf8 = Charset.forName("utf-8");
        MultipartEntity entity = new MultipartEntity();
        // The sign is URL-decoded as UTF-8 before it is wrapped.
        entity.addPart("sign", new StringBody(URLDecoder.decode(sign, "utf-8")));
        entity.addPart("id", new StringBody(songList.getId(), utf8));
        StringBuilder labels = new StringBuilder();
        if (songList.getLabels() != null) {
            // Labels are joined with single spaces, the form DJSongListParser splits on, so
            // ["rock", "pop"] is sent as "rock pop". A null label list sends an empty string.
            for (String label : songList.getLabels()) {
                if (labels.length() > 0) labels.append(" ");
                labels.append(label);
            }
        }
        entity.addPart("label", new StringBody(labels.toString(), utf8));
        entity.addPart("title", new StringBody(songList.getName(), utf8));
        entity.addPart("content", new StringBody(songList.getDescribe(), utf8));
        // Without a photo the part is left out entirely, so a cover file is sent only when one is
        // given.
        if (photo != null) {
            entity.addPart("photo", new FileBody(photo));
        }
        HttpPost post = new HttpPost(ApiUrls.apiBaseUrl + "song/updatesonglist");
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        // Any status other than 200 throws TaggedException carrying that status code, so a 500
        // reaches the caller as an exception instead of a body.
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new TaggedException("服务器错误", response.getStatusLine().getStatusCode());
        }
        return EntityUtils.toString(response.getEntity(), "utf-8");
    }

    /** The song list's details; synchronous, call it off the main thread. */
    public ApiResponse getSongList(String songListId) throws AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", songListId);
        return ApiClient.requestApi(ApiUrls.apiBaseUrl + "song/getsonglist", params);
    }

    /** One page of the song-list square for a label; synchronous, call it off the main thread. */
    public ApiResponse searchSongSquare(String label, int sortType, int pageIndex, int pageSize, String rankingType) throws AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("label", label);
        params.put("sortType", String.valueOf(sortType));
        // This endpoint names its paging parameters pn and ps, not pageindex and pagesize.
        params.put("pn", String.valueOf(pageIndex));
        params.put("ps", String.valueOf(pageSize));
        // rankingType is optional, and null leaves the parameter out.
        if (rankingType != null) {
            params.put("rankingType", rankingType);
        }
        // Goes to apiGoUrl, while the other requests here use apiBaseUrl.
        return ApiClient.requestApi(ApiUrls.apiGoUrl + "search/songSquare", params);
    }

    /** One page of the recommended song lists; synchronous, call it off the main thread. */
    public ApiResponse getRecommendedSongLists(int pageIndex) throws AppException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("index", String.valueOf(pageIndex));
        // Page size is fixed at 12; callers choose only the page index.
        params.put("pagesize", "12");
        return ApiClient.requestApi(ApiUrls.apiBaseUrl + "go/GetSongListSquareRecommended", params);
    }
}
