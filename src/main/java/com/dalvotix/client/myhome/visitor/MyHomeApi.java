/*
 * Builds and sends the HTTP requests behind a user's home page: profile, works, follows, sign-in,
 * visitors, blacklist, backgrounds, "Doki" data, main-song unions, recommendations and privacy.
 * Most methods fill an ordered string map of parameters for one endpoint and pass it, with the
 * caller's listener, request code and tag, to HttpRequestHelper, which delivers the result to that
 * listener. Endpoints sit under ApiUrls.apiBaseUrl, ApiUrls.slaBaseUrl or a fixed absolute host,
 * and the circle/circlemain calls route their map through UrlSigner.passThroughParams first. The
 * login sign comes either from the caller or from UserApi.getLoginSign, and in most places it is
 * Uri.decode'd before sending. No state is kept between calls, so the methods may be called in any
 * order.
 */
package com.dalvotix.client.myhome.visitor;

import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; every method builds a fresh parameter map, so one call cannot change
 * what another sends.
 */
public class MyHomeApi {

    /**
     * Returns the one shared instance held by InstanceHolder; the JVM initializes that holder
     * class on first use, so the instance is created lazily and only once.
     */
    public static MyHomeApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     *获得用户信息
     * @param listener
     * @param userId
     * @param reqType
     * @param tag
     */
    public void getUserInfo(JsonResponseListener2 listener,int userId,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/get";
        // LinkedHashMap keeps insertion order, so the parameters reach HttpRequestHelper in the
        // order they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", String.valueOf(userId));
        // The fields list is sent verbatim as one comma-separated value; adding or removing a code
        // changes only this parameter.
        params.put("fields", "ID,NN,I,VT,TYC,TFC,TBZ,M,TFD,TFS,YCRQ,FCRQ,SC,BG,CC,DJ,SX,P,C,VG,AU,SR,SG,RC,MC,ISC,F,UBG");
        params.put("from", "androidPhone");
        params.put("apiVersion", String.valueOf(1));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }


    public void getInterestedMusicians(JsonResponseListener2 listener,int userId,int pagesize,int page,int reqType,String tag){
        // Absolute URL on its own host rather than ApiUrls.apiBaseUrl, so changing the base URL
        // does not move this call; this host uses the short keys pi and ps for paging.
        String url = "https://api.musicservice.example/recommend/interested_musician";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        params.put("ps", String.valueOf(pagesize));
        params.put("pi", String.valueOf(page));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    /**
     * 更新认证信息
     * @param listener
     * @param sign
     * @param reqType
     * @param tag
     */
    public void getUserCert(JsonResponseListener2 listener,String sign,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/getcert";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The sign goes out exactly as given, unlike checkFollow or signIn, which Uri.decode it
        // first, so the caller must pass it in the form this endpoint expects.
        params.put("sign", sign);
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    public void getDokiInfo(JsonResponseListener2 listener,int musicanId, int reqType, String tag){
        String url=ApiUrls.apiBaseUrl + "user/DokiInfo";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicanId",String.valueOf(musicanId));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    public void getDokiLog(JsonResponseListener2 listener,int musicianId, int reqType, String tag){
        String url=ApiUrls.apiBaseUrl + "user/DokiLog";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId",String.valueOf(musicianId));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    public void getDokiPunchingList(JsonResponseListener2 listener,int musicianId, int reqType, String tag){
        String url=ApiUrls.apiBaseUrl + "user/DokiPunchingList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The id is sent under the key musicanId, as in getDokiInfo, whereas getDokiLog and
        // getDokiSignStatus send it under musicianId.
        params.put("musicanId",String.valueOf(musicianId));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    /**
     * Takes the listener as the last argument, unlike most methods here, which take it first.
     */
    public void getDokiSignStatus(int musicianId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url=ApiUrls.apiBaseUrl + "user/dokisignstatus";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId",String.valueOf(musicianId));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

    public void getUserProduction(JsonResponseListener2 listener,int musicianId, int reqType, String tag){
        String url=ApiUrls.apiBaseUrl + "user/UserProduction";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The musician id is sent under the key userId.
        params.put("userId",String.valueOf(musicianId));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    public void getAllWorks(JsonResponseListener2 listener,int userId,int reqType,String tag){
        String url=ApiUrls.apiBaseUrl+"complex/allworks";
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("userid",String.valueOf(userId));
        HttpRequestHelper.request(listener,url,params,reqType,tag);
    }

    public void checkFollow(JsonResponseListener2 listener,int followuserid,String sign,int reqType,String tag ){
        String url = ApiUrls.apiBaseUrl + "follow/check";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Uri.decode turns percent-escapes such as %2B back into their characters, so a sign
        // stored URL-encoded is placed in the map in raw form.
        params.put("sign", Uri.decode(sign));
        params.put("followuserid", String.valueOf(followuserid));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void deleteSongs(List<Song> songList,JsonResponseListener2 listener,String sign,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "song/songdelete";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", Uri.decode(sign));
        // The selected songs travel as one string in the type$id list format built by
        // buildSongIds.
        String s =buildSongIds(songList);
        params.put("songsIds", s);
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    /**
     * Joins each song as type, "$", id, with commas between entries; songs (type 1, id 10) and
     * (type 2, id 7) give "1$10,2$7". An empty list gives "", and a null list throws
     * NullPointerException on size().
     */
    private String buildSongIds(List<Song> songList){
        StringBuilder sb =new StringBuilder();
        Song song;
        for (int i = 0; i < songList.size(); i++) {
            song = songList.get(i);
            sb.append(song.getType() + "$" + song.getId());
            // The comma is added only when this is not the last entry, so the result has no
            // trailing separator.
            if (i != songList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Only the exact strings "deletefollow" and "follow" trigger a request through FollowApi, with
     * the user id turned into a string; any other value makes no request, and a null state throws
     * NullPointerException.
     */
    public void setFollowState(JsonResponseListener2 listener,String sign,int userId,String state,int reqType,String tag){
        if(state.equals("deletefollow")){
            FollowApi.getInstance().deleteFollow(String.valueOf(userId),sign,reqType,tag,listener);
        }

        // A separate if rather than else-if, but the two strings differ, so at most one branch
        // runs.
        if(state.equals("follow")){
            FollowApi.getInstance().createFollow(String.valueOf(userId),sign,reqType,tag,listener);
        }
    }

    public void getUserSongs(JsonResponseListener2 listener,int userId,String songType,int needPi,int needPs,boolean sortAsc,int reqType,String tag){
        String url = "https://api.musicservice.example/song/user_songs";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        params.put("pi", String.valueOf(needPi));
        params.put("ps", String.valueOf(needPs));

        // Maps songType to the numeric song_type: "yc" gives 1, "fc" gives 2, "bz" gives 3; any
        // other string keeps the default 1, and a null songType throws NullPointerException.
        int listType=1;
        if (songType.equals("yc")) {
            listType= 1;
        } else if (songType.equals("fc")) {
            listType= 2;
        } else if (songType.equals("bz")) {
            listType= 3;
        }

        params.put("song_type", String.valueOf(listType));
        params.put("list_type", String.valueOf(sortAsc?2:1));// 升序是2，其他情况是1
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }
    public void getUserRadioDramas(JsonResponseListener2 listener,int userId,int needPi,int needPs,int listType,int reqType,String tag){
        String url = "https://api.musicservice.example/song/user_radio_dramas";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        params.put("pi", String.valueOf(needPi));
        params.put("ps", String.valueOf(needPs));
        // Only exactly 1 sends list_type 1; every other value, including 0 or a negative, sends 2.
        if(listType==1){
            params.put("list_type", String.valueOf(1));
        }else{
            params.put("list_type", String.valueOf(2));
        }
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getComments(JsonResponseListener2 listener,String maxId,int limit,String rootId,String rootKind,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "comments/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // maxId, rootId and rootKind are placed in the map exactly as given, with no decoding or
        // check for null or empty.
        params.put("maxId", maxId);
        params.put("limit", String.valueOf(limit));
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("fields", "ID,NN,I");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }


    public void getBuyLogList(JsonResponseListener2 listener,int userId,int page,int pagesize,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "song/listsonglist";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // This base-URL endpoint pages with pageindex and pagesize, not the pi and ps keys used on
        // the absolute host.
        params.put("userid", String.valueOf(userId));
        params.put("pageindex",String.valueOf(page));
        params.put("pagesize",String.valueOf(pagesize));
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void checkSign(JsonResponseListener2 listener,String sign,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/checksign";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", Uri.decode(sign));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void signIn(JsonResponseListener2 listener,String sign,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/sign";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", Uri.decode(sign));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getSignList(String sign,JsonResponseListener2 listener, int reqType, String tag) {
        String url = ApiUrls.apiBaseUrl + "Sign/GetsignList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", sign);
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getSystemBackgrounds(JsonResponseListener2 listener,int pi,int ps,int reqType,String tag){
        String url = ApiUrls.apiBaseUrl + "space/getSystemBackground";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The pi argument is sent as "page" and ps as "pagesize"; the sign is read from the stored
        // login rather than passed in.
        params.put("page", String.valueOf(pi));
        params.put("sign", Uri.decode(Uri.decode(UserApi.getLoginSign(MyApplication.getContext()))));
        params.put("pagesize", String.valueOf(ps));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);

    }

    public void setUserBackground(JsonResponseListener2 listener,String sign,int backgroundId,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "space/setUserBackground";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", Uri.decode(sign));
        params.put("pictureId", String.valueOf(backgroundId));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    /**
     * Sends a multipart body rather than a parameter map; the StringBody constructor is what
     * declares the UnsupportedEncodingException rethrown here.
     */
    public void uploadImage(JsonResponseListener2 listener,int reqType,File file,String tag) throws UnsupportedEncodingException {
        String url = ApiUrls.apiBaseUrl + "space/uploadimage";
        MultipartEntity multipartEntity = new MultipartEntity();
        // The stored login sign is decoded once and sent as a UTF-8 text part named "sign" beside
        // the file part.
        String sign = Uri.decode(UserApi.getLoginSign(MyApplication.getContext()));
        multipartEntity.addPart("sign", new StringBody(sign, Charset.forName("utf-8")));
        multipartEntity.addPart("file", new FileBody(file));
        // postMultipart is used because a file body cannot travel in the plain string map that
        // request takes.
        HttpRequestHelper.postMultipart(listener, url, multipartEntity, reqType, tag);
    }

    public void addVisit(JsonResponseListener2 listener,String ownerUserId,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/addvisit";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Reads the sign from the stored login, so this call needs no sign argument.
        params.put("sign", Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // ownerUserId is already a String; String.valueOf returns the same text, and a null yields
        // the literal "null".
        params.put("owneruserid", String.valueOf(ownerUserId));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getRankList(JsonResponseListener2 listener,int ownerId, int pi, int ps, int reqType, String tag) {
        String url = ApiUrls.apiBaseUrl + "OwnerPage/GetRankList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The sign is added only for a logged-in user and, unlike most calls here, is not
        // Uri.decode'd; anonymous requests omit the sign key.
        if(MyApplication.getInstance().isLogin){
            params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        }
        params.put("ownerId", String.valueOf(ownerId));
        params.put("pageindex", String.valueOf(pi));
        params.put("pageSize", String.valueOf(ps));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getVisitors(JsonResponseListener2 listener,int ownerUserId,int page,int pagesize,int reqType,String tag) {
        String url = ApiUrls.apiBaseUrl + "user/visitors";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("owneruserid", String.valueOf(ownerUserId));
        params.put("fields", "ID,NN,I,VT");
        params.put("pageindex",String.valueOf(page));
        params.put("pagesize",String.valueOf(pagesize));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void addBlackPeople(JsonResponseListener2 listener,String sign,int blackId,int reqType,String tag){
        // Shares its endpoint with removeBlackPeople; only the command value differs, "black" here
        // and "remove" there.
        String url = ApiUrls.apiBaseUrl + "user/BlackPeople";;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign",Uri.decode(sign));
        params.put("blackid", String.valueOf(blackId));
        params.put("command", "black");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }
    public void removeBlackPeople(JsonResponseListener2 listener,String sign,int blackId,int reqType,String tag){
        // Same endpoint and keys as addBlackPeople; command "remove" selects the other operation.
        String url = ApiUrls.apiBaseUrl + "user/BlackPeople";;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign",Uri.decode(sign));
        params.put("blackid", String.valueOf(blackId));
        params.put("command", "remove");
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getBlackStatus(JsonResponseListener2 listener,String sign,int blackId,int reqType,String tag){
        // Takes the same sign and blackid pair as the add and remove calls but sends no command.
        String url = ApiUrls.apiBaseUrl + "user/GetBlackStatus";;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign",Uri.decode(sign));
        params.put("blackid", String.valueOf(blackId));
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getBlackList(JsonResponseListener2 listener,String sign,int page,int pagesize,int reqType,String tag){
        // Pages with pageindex and pagesize like getVisitors.
        String url = ApiUrls.apiBaseUrl + "user/BlackList";;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign",Uri.decode(sign));
        params.put("pageindex", String.valueOf(page));
        params.put("pagesize", String.valueOf(pagesize));
        HttpRequestHelper.request(listener, url, params, reqType, tag);
    }

    public void getDokiBoxInfo(int musicianId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url=ApiUrls.apiBaseUrl + "user/DokiBoxInfo";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId",String.valueOf(musicianId));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

    /**
     * The boxId argument is sent under the key "number", next to musicianId.
     */
    public void openDokiBox(int boxId,int musicianId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url=ApiUrls.apiBaseUrl + "user/DokiOpenBox";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId",String.valueOf(musicianId));
        params.put("number",String.valueOf(boxId));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

    public void getDokiInfoAndTaskList(int musnianId,int requestCode, String tag, JsonResponseListener2 listener) {
        String url=ApiUrls.apiBaseUrl + "user/DokiInfoAndTaskList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The musnianId argument is sent under the key musicianId.
        params.put("musicianId",String.valueOf(musnianId));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

    public void publicSongs(List<Song> songList, JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "song/publicsong";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // Uses the same type$id list as deleteSongs, so both endpoints receive one song format.
        params.put("songsIds", buildSongIds(songList));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }


    public void hideSongs(List<Song> songList, JsonResponseListener2 listener, int requestCode, String tag){
        String url = ApiUrls.apiBaseUrl + "song/hidesongs";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sign comes from the stored login here, whereas deleteSongs takes it from the caller.
        params.put("sign", Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("songsIds", buildSongIds(songList));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    public void editMainSongUnion(int id,String title, String img, List<String> tagList,String memo,JsonResponseListener2 listener, int requestCode, String tag){
        // The action is carried in the URL query string, and the URL is also handed to
        // passThroughParams with the map, so both together shape the request.
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/edit_main_song_union";;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("title", title);
        params.put("id",""+id);
        // TextUtils.isEmpty is true for null and "", so cover_img is left out in both cases; this
        // unbraced if covers only the next line.
        if(!TextUtils.isEmpty(img))
        params.put("cover_img", img);
        // The tag key is sent only for a non-null, non-empty list; title and memo are put
        // unconditionally, even when null.
        if(tagList!=null&&!tagList.isEmpty()){
            String tag1 = joinTags(tagList);
            params.put("tag", tag1);
        }
        params.put("memo", memo);
        // The map returned by UrlSigner.passThroughParams is what gets sent, not params itself.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * Public static comma join of the tags, with no trailing comma; ["rock","live"] gives
     * "rock,live", an empty list gives "" and a null list throws NullPointerException.
     */
    public static String joinTags(List<String> tags){
        StringBuilder sb =new StringBuilder();
        for (int i = 0; i <tags.size(); i++) {
            sb.append(tags.get(i));
            if (i != tags.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * Private single-song form of the operation, reached only from operateMainSongs when the list
     * holds exactly one song.
     */
    private void operateMainSong(int songId,String songKind,int operateKind,JsonResponseListener2 listener, int requestCode, String tag){
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/operate_main_song";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("song_id", ""+songId);
        params.put("song_kind", songKind);
        params.put("operateKind", ""+operateKind);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    public void operateMainSongs(List<Song> songList,int operateKind, JsonResponseListener2 listener, int requestCode, String tag){
        // One song goes to the single-song action with song_id and song_kind keys; any other size,
        // including an empty list, goes to the batch action with a song_ids string, and a null
        // list throws NullPointerException.
        if(songList.size()==1){
            Song song=songList.get(0);
            operateMainSong(song.getId(),song.getSongKindStr(),operateKind,listener,requestCode,tag);
            return;
        }
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/operate_main_song_batch";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("song_ids", buildSongKindIds(songList));
        params.put("operateKind", ""+operateKind);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * Joins each song as kind string, "-", id, with commas between; kinds K and L with ids 5 and 9
     * give "K-5,L-9", and an empty list gives "".
     */
    private String buildSongKindIds(List<Song> songList){
        StringBuilder sb =new StringBuilder();
        Song song;
        for (int i = 0; i < songList.size(); i++) {
            song = songList.get(i);
            sb.append(song.getSongKindStr() + "-" + song.getId());
            if (i != songList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * @param listener
     * @param userId 用户ID
     * @param reqType 请求类型
     * @param tag 标识
     */
    public void getMainSongUnion(int userId,JsonResponseListener2 listener, int reqType, String tag){
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/get_main_song_union";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // The user id is sent under user_id, built by string concatenation rather than
        // String.valueOf; both give the same decimal text.
        params.put("user_id", ""+userId);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqType, tag);
    }

    public void shareMainSongUnion(int pid, JsonResponseListener2 listener, int reqType, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/main_song_union_share";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The union id is sent under the key pid, as in collectMainSongUnion.
        params.put("pid", String.valueOf(pid));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqType, tag);
    }

    public void getMainSongs(JsonResponseListener2 listener, int userId, int page, int pageSize, int reqType, String tag){
        String url = ApiUrls.apiBaseUrl + "song/mainsong";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // This endpoint pages with page and pageSize, whereas getMainSongUnionCollects uses
        // page_index and page_size.
        params.put("page", String.valueOf(page));
        params.put("userId", ""+userId);
        params.put("pageSize", String.valueOf(pageSize));
        // songfields and userfields are fixed lists sent verbatim; changing them changes only
        // these parameters.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK,IsMain");
        params.put("userfields", "ID,NN,I");
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqType, tag);
    }

    public void getMainSongUnionCollects(JsonResponseListener2 listener, int page, int pagesize, int reqType, String tag){
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/main_song_union_collects";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(page));
        params.put("page_size", String.valueOf(pagesize));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqType, tag);
    }

    public void collectMainSongUnion(int pid, int operateKind, JsonResponseListener2 listener, int reqType, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=song/collect_main_song_union";;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pid", String.valueOf(pid));
        // operateKind is passed as given; this method adds no check on its value.
        params.put("operateKind", String.valueOf(operateKind));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqType, tag);
    }

    /**
     * Holder class for the lazy singleton; its static field is set when the class is first
     * initialized, which happens on the first getInstance call.
     */
    private static class InstanceHolder {
        static final MyHomeApi INSTANCE = new MyHomeApi();
    }

    public void getClassification(String style, int requestCode, String tag, JsonResponseListener2 listener) {
        String url=ApiUrls.apiBaseUrl + "complex/classification";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The literal "全部" leaves out the style key entirely; any other value is sent as style,
        // and a null style throws NullPointerException.
        if(!style.equals("全部")){
            params.put("style",style);
        }
        // page and is_homepage are always 1, so callers cannot request further pages through this
        // method.
        params.put("page",String.valueOf(1));
        params.put("is_homepage",String.valueOf(1));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

    public void getPopularListen(JsonResponseListener2 listener, int requestCode, int page, int pagesize,
                                 int uid, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pi", String.valueOf(page));
        params.put("ps", String.valueOf(pagesize));
        // user_id is added only for a logged-in user; this unbraced if covers only the next line.
        if(MyApplication.getInstance().isLogin)
        params.put("user_id", String.valueOf(uid));
        HttpRequestHelper.request(listener, "https://api.musicservice.example/recommend/popular_listen", params, requestCode, tag);
    }

    public void getCasualListen(JsonResponseListener2 listener, int requestCode, int page, int pagesize, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pi", String.valueOf(page));
        params.put("ps", String.valueOf(pagesize));
        // Sent as a GET: signUrlWithParams folds the paging map into the URL, so null is passed in
        // place of a parameter map.
        HttpRequestHelper.get(listener, UrlSigner.signUrlWithParams("https://api.musicservice.example/recommend/casual_listen", params), null, requestCode, tag);

    }

    /**
     * 获得用户的隐私设置
     * @param listener
     * @param userid
     * @param targetUserid 目标用户
     * @param reqType
     * @param tag
     */
   public void getPrivacy(JsonResponseListener2 listener,int userid,int targetUserid,int reqType,String tag){
       LinkedHashMap<String, String> params = new LinkedHashMap<>();
       String url = ApiUrls.slaBaseUrl + "user/get_privacy";
       // Any userid of zero or below is sent as 0, so -5 and 0 both become "0", while 42 stays
       // "42".
       if(userid>0){
           params.put("userid",String.valueOf(userid));
       }else{
           params.put("userid",String.valueOf(0));
       }

       // privacy_type is fixed to space_privacy, so only that setting is requested.
       params.put("privacy_type", "space_privacy");
       params.put("target_userid", String.valueOf(targetUserid));
       HttpRequestHelper.request(listener,url,params,reqType,tag);
   }

    /**
     * 设置个人隐私设置
     * @param listener
     * @param userid
     * @param homePage
     * @param addFriend
     * @param reqType
     * @param tag
     */
   public void setPrivacy(JsonResponseListener2 listener,int userid,int homePage,int addFriend,int reqType,String tag){
      // The userid goes into the query string while the settings go in the JSON body; %s renders
      // the int in decimal, so 7 gives "...set_privacy?userid=7".
      String url = String.format(ApiUrls.slaBaseUrl + "user/set_privacy?userid=%s",userid);
      JSONObject requestBody = null;
      try {
          requestBody = new JSONObject();
          JSONObject spacePrivacy = new JSONObject();
          // A negative value means leave unchanged and is omitted: homePage -1 with addFriend 1
          // sends {"space_privacy":{"sf":1}}, and both negative still posts an empty space_privacy
          // object.
          if (homePage>=0) { spacePrivacy.put("hp", homePage); }
          if (addFriend>=0) { spacePrivacy.put("sf", addFriend); }

          requestBody.put("space_privacy", spacePrivacy);
          // Posted inside the try, so if building the JSON throws, nothing is sent.
          HttpRequestHelper.postJson(listener,url,requestBody,reqType,tag);
      } catch (JSONException e) {
          // The exception is only printed, so the caller's listener gets no callback from this
          // method when building fails.
          e.printStackTrace();
      }
   }

   public void getRelation(JsonResponseListener2 listener,int userid,int oppuserid,int reqType,String tag){
       LinkedHashMap<String, String> params = new LinkedHashMap<>();
       String url = ApiUrls.slaBaseUrl + "user/relation";
       // opp_userid is put before userid; both are sent as given with no check on their range.
       params.put("opp_userid",String.valueOf(oppuserid));
       params.put("userid", String.valueOf(userid));
       HttpRequestHelper.request(listener,url,params,reqType,tag);
   }

   public void getLoginInfo(JsonResponseListener2 listener,int who,int reqType,String tag){
       LinkedHashMap<String, String> params = new LinkedHashMap<>();
       String url = ApiUrls.slaBaseUrl + "user/login_info";
       // who is sent as given, with no default or range check.
       params.put("who",String.valueOf(who));
       HttpRequestHelper.request(listener,url,params,reqType,tag);
   }
}
