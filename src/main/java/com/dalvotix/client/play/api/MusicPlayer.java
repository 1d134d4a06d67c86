/*
 * Singleton that builds song-related API requests. Each method joins ApiUrls.apiBaseUrl with an
 * endpoint path, fills an ordered parameter map and hands it to HttpRequestHelper.request along
 * with the caller's listener, request id (nextId) and cancel tag (cuid). Signs in the requests
 * built here are URL-decoded through decodeSign first, and support-type strings go through
 * getSupportType. Following a user and creating a comment are handed to FollowApi and SongListApi
 * instead of being built here.
 */
package com.dalvotix.client.play.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.request.SongListApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;

// 相关接口
public class MusicPlayer {

    /**
     * Private so that the only instance is the one SingletonHolder creates.
     */
    private MusicPlayer() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * exactly once, relying on the JVM's class-initialization locking.
     */
    public static MusicPlayer getInstance() {
        return SingletonHolder.instance;
    }

    public void loadComments(JsonResponseListener2 jsonResponseListener, int nextId,
                             String maxId, int offset, String songId,
                             String songKind, String sign,
                             String cuid, String... from) {
        String url = ApiUrls.apiBaseUrl + "comments/list";
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> parmas = new LinkedHashMap<>();
        parmas.put("maxId", maxId);
        // The argument named offset is sent as the limit parameter.
        parmas.put("limit", String.valueOf(offset));
        parmas.put("rootId", songId);
        parmas.put("rootKind", songKind);
        parmas.put("fields", "");
        // Only the first varargs value is used; calling with none leaves out the from parameter.
        if (from != null && from.length > 0)
            parmas.put("from", from[0]);
        // The sign is added only when the app reports a logged-in user and the sign is non-empty,
        // so anonymous loads send no sign.
        if (MyApplication.getInstance().isLogin && !TextUtils.isEmpty(sign)) {
            parmas.put("sign", decodeSign(sign));
        }
        HttpRequestHelper.request(jsonResponseListener, url, parmas, nextId, cuid);
    }

    public String getSupportType(String supportType) {
        String type = "";
        if ("".equals(supportType)) {
            type = "1";
        }
        if ("".equals(supportType)) {
            type = "2";
        }
        if ("".equals(supportType)) {
            type = "3";
        }
        return type;
    }

    /***
     * 加载点赞用户接口
     *
     * @param nextId   当前请求的api
     * @param songId   歌曲id
     * @param type     歌曲类型id
     * @param page     当前页
     * @param cuid     取消请求的标记
     */
    public void loadSupportRank(JsonResponseListener2 jsonResponseListener, int nextId,
                                int songId, String type, int page, String cuid) {
        String url = ApiUrls.apiBaseUrl + "song/songfanssupportrank";
        LinkedHashMap<String, String> parmas = new LinkedHashMap<>();
        parmas.put("", String.valueOf(songId));
        parmas.put("type", getSupportType(type));
        parmas.put("page", String.valueOf(page));
        parmas.put("apiVersion", String.valueOf(1));
        HttpRequestHelper.request(jsonResponseListener, url, parmas, nextId, cuid);
    }

    /***
     * 歌曲详情
     *
     * @param nextId   当前请求的api
     * @param song     歌曲
     * @param cuid     取消请求的标记
     */
    public void fetchSongInfo(JsonResponseListener2 jsonResponseListener, int nextId,
                              Song song, String cuid) {
        String url = ApiUrls.apiBaseUrl + "song/newget";
        LinkedHashMap<String, String> parmas = new LinkedHashMap<>();
        // song must be non-null, because its id and type are read directly.
        parmas.put("songid", String.valueOf(song.getId()));
        parmas.put("songtype", song.getType());
        parmas.put("songfields", "");
        parmas.put("userfields", "");
        // The tag parameter is added only when KGLog reports debug mode, to label the request.
        if (KGLog.isDebug()) {
            parmas.put("tag", "getSongInfo");
        }
        HttpRequestHelper.request(jsonResponseListener, url, parmas, nextId, cuid);
    }

    /**
     * 批量获取歌曲详情
     *
     * @param nextId   当前请求的api
     * @param songList 批量歌曲
     * @param cuid     取消请求的标记
     */
    public void fetchSongDetails(JsonResponseListener2 jsonResponseListener2,
                                 int nextId, List<Song> songList, String cuid) {
        String url = ApiUrls.apiBaseUrl + "song/SongDetailBySongIdAndKind";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        StringBuffer songIds = new StringBuffer();
        // songList must be non-null. Local and UGC songs are skipped, and every other song adds
        // id-type plus a comma, e.g. song 12 of type x and song 34 of type y give "12-x,34-y,".
        for (Song song : songList) {
            if (!song.isLocal() && !song.isUGC()) {
                songIds.append(song.getId() + "-" + song.getType());
                songIds.append(",");
            }
        }
        // Drops the trailing comma, giving "12-x,34-y". With no remote songs the buffer stays
        // empty, and songIds is still sent as an empty string.
        if (songIds.length() > 0) {
            songIds.deleteCharAt(songIds.length() - 1);
        }
        params.put("songIds", String.valueOf(songIds));
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }

    /***
     * 判断是否关注
     *
     * @param nextId         当前请求的api
     * @param sign           用户sign
     * @param followUserId   关注用户id
     * @param cuid           取消请求的标记
     */
    public void checkFollow(JsonResponseListener2 jsonResponseListener2,
                            int nextId, String sign, String followUserId, String cuid) {
        String url = ApiUrls.apiBaseUrl + "follow/check";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unlike loadComments, the sign is sent regardless of login state; an empty or null sign
        // goes out as an empty string.
        params.put("sign", decodeSign(sign));
        params.put("followuserid", followUserId);
        params.put("from", "androidPhone");
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }

    /***
     * 关注用户接口
     *
     * @param nextId      当前请求的api
     * @param userId      关注用户的id
     * @param sign        用户sign
     * @param cuid        取消请求的标记
     */
    public void followUser(JsonResponseListener2 jsonResponseListener2, int nextId,
                           String sign, int userId, String cuid) {
        // Delegates to FollowApi with the user id turned into a string. The sign is passed as
        // given, without decodeSign, and the arguments are reordered to FollowApi's signature.
        FollowApi.getInstance().createFollow(String.valueOf(userId),sign,nextId,cuid,jsonResponseListener2);
    }

    /**
     * 解码 sign
     */
    private String decodeSign(String sign) {
        // A null or empty sign gives an empty string. Otherwise URLDecoder.decode with the
        // platform default charset turns %XX escapes back into characters and + into a space, e.g.
        // "a%2Bb" becomes "a+b".
        String de_sign = "";
        if (!TextUtils.isEmpty(sign)) {
            de_sign = URLDecoder.decode(sign);
        }
        return de_sign;
    }

    /***
     * 获取点赞数
     *
     * @param nextId       当前请求的api
     * @param songId       歌曲id
     * @param supportType  类型
     */
    public void loadSupportNumber(JsonResponseListener2 jsonResponseListener2, String songId,
                                  String supportType, int nextId, String cuid) {
        String url = ApiUrls.apiBaseUrl + "song/supportnumber";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("type", getSupportType(supportType));
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }

    /***
     * 歌曲点赞
     *
     * @param nextId       当前请求的api
     * @param songId       歌曲id
     * @param supportType  类型
     * @param sign         用户sign
     */
    public void supportSong(JsonResponseListener2 jsonResponseListener2,
                            String songId, String supportType, String sign, int nextId, String cuid) {
        // Same parameters as loadSupportNumber plus the decoded sign.
        String url = ApiUrls.apiBaseUrl + "song/supportsong";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", getSupportType(supportType));
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }
    /***
     * 取消歌曲评论点赞
     *
     * @param nextId       当前请求的api
     * @param songId       歌曲id
     * @param supportType  类型
     * @param sign         用户sign
     */
    public void unlikeSongComment(JsonResponseListener2 jsonResponseListener2,
                            String songId, String supportType, String sign, String commentId, String songKind,
                                  int nextId, String cuid) {
        // Builds exactly the same parameters as likeSongComment and differs only in the endpoint
        // path, so a change to one usually needs the same change in the other.
        String url = ApiUrls.apiBaseUrl + "song/songcommentlikecancel";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", getSupportType(supportType));
        params.put("", commentId);
        params.put("cuid", songKind);
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }

    /***
     * 歌曲评论点赞
     *
     * @param nextId       当前请求的api
     * @param songId       歌曲id
     * @param supportType  类型
     * @param sign         用户sign
     */
    public void likeSongComment(JsonResponseListener2 jsonResponseListener2,
                                  String songId, String supportType, String sign, String commentId, String songKind,
                                  int nextId, String cuid) {
        String url = ApiUrls.apiBaseUrl + "song/songcommentlike";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", getSupportType(supportType));
        params.put("", commentId);
        params.put("cuid", songKind);
        HttpRequestHelper.request(jsonResponseListener2, url, params, nextId, cuid);
    }

    /***
     * 评论接口
     *
     * @param apinum      当前请求的api
     * @param content     内容
     * @param rootId      歌曲id/用户id
     * @param rootKind    歌曲类型
     */
    public void createComment(JsonResponseListener2 jsonResponseListener2,
                              int apinum, String content, String rootId,
                              int rootKind, String sign, String extra, String cuid) {
        // Sent as a top-level comment: reply and replyId are empty, and every other argument goes
        // to SongListApi.createComment unchanged, including the undecoded sign.
        String reply = "";
        String replyId = "";

        SongListApi.getInstance().createComment(jsonResponseListener2,apinum,content, rootId, rootKind, reply, replyId,sign, extra, cuid);


    }

    /**
     * Holds the single instance, created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        static final MusicPlayer instance = new MusicPlayer();
    }
}
