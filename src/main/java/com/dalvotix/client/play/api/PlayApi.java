/*
 * Builds and sends HTTP requests for the song and playback screens: comment lists and posting,
 * song info and batch details, support counts and likes, follow checks and live audio. Each method
 * joins AppConfig.baseUrl with an endpoint path, fills an insertion-ordered map of parameters and
 * hands it to RequestSender.send with the listener and requestCode, so results arrive through the
 * listener tagged by that code. Sign values are URL-decoded by decodeSign before they are sent.
 * The class holds no state and is reached through getInstance.
 */
package com.dalvotix.client.play.api;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.model.Song;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;

public class PlayApi {

    private PlayApi() {

    }

    /**
     * The nested holder class is loaded on first use, so the single instance is created lazily and
     * the JVM's class initialization makes that creation happen once, even across threads.
     */
    public static PlayApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PlayApi INSTANCE = new PlayApi();
    }

    /**
     * Only the first element of the fields varargs is used, and it goes out as the "from" request
     * parameter; the separate from argument goes to RequestSender instead.
     */
    public void getCommentList(JsonResponseListener listener, int requestCode, String maxId, int limit, String rootId, String rootKind, String sign, String from, String... fields) {
        String url = AppConfig.baseUrl + "comments/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("limit", String.valueOf(limit));
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("fields", "");
        if (null != fields && fields.length > 0) {
            params.put("from", fields[0]);
        }
        // The sign is sent only when the app reports a logged-in user and the sign is non-empty;
        // otherwise the list is requested without it.
        if (MyApplication.getInstance().isLogin && !TextUtils.isEmpty(sign)) {
            params.put("sign", decodeSign(sign));
        }
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * The checks run in order with no else, so if more than one matches, the last assignment wins;
     * a type that matches none returns the initial supportType value.
     */
    public String toSupportType(String type) {
        String supportType = "";
        if ("".equals(type)) {
            supportType = "1";
        }
        if ("".equals(type)) {
            supportType = "2";
        }
        if ("".equals(type)) {
            supportType = "3";
        }
        return supportType;
    }

    public void getSongFansSupportRank(JsonResponseListener listener, int requestCode, int rootId, String type, int page, String from) {
        String url = AppConfig.baseUrl + "song/songfanssupportrank";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", String.valueOf(rootId));
        params.put("type", toSupportType(type));
        params.put("page", String.valueOf(page));
        params.put("apiVersion", String.valueOf(1));
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * @param listener json响应回包
     * @param song     歌曲
     */
    public void getSongInfo(JsonResponseListener listener, int requestCode, Song song, String from) {
        String url = AppConfig.baseUrl + "song/newget";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The song must not be null, since its id and type are read directly.
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("songfields", "");
        params.put("userfields", "");
        // The extra tag parameter is added only in debug builds, so release requests carry one
        // parameter fewer.
        if (KGLog.isDebug()) {
            params.put("tag", "getSongInfo");
        }
        RequestSender.send(listener, url, params, requestCode, from);
    }

    public void getSongDetails(JsonResponseListener listener, int requestCode, List<Song> songs, String from) {
        String url = AppConfig.baseUrl + "song/SongDetailBySongIdAndKind";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        StringBuffer sb = new StringBuffer();
        // Local and UGC songs are skipped; each remaining song adds "id-type,", e.g. ids 12 and 34
        // with types A and B give "12-A,34-B," before trimming.
        for (Song song : songs) {
            if (!song.isLocal() && !song.isUGC()) {
                sb.append(song.getId() + "-" + song.getType()).append(",");
            }
        }
        // Removes the trailing comma; when every song was skipped the buffer stays empty and
        // songIds is sent as an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        params.put("songIds", String.valueOf(sb));
        RequestSender.send(listener, url, params, requestCode, from);
    }

    public void checkFollow(JsonResponseListener listener, int requestCode, String sign, String userId, String from) {
        String url = AppConfig.baseUrl + "follow/check";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unlike getCommentList, the sign is sent whether or not a user is logged in.
        params.put("sign", decodeSign(sign));
        params.put("followuserid", userId);
        // The request parameter is always "androidPhone"; the from argument is passed to
        // RequestSender, not put in the parameters.
        params.put("from", "androidPhone");
        RequestSender.send(listener, url, params, requestCode, from);
    }

    public void sendLiveAudioRequest(JsonResponseListener listener, int requestCode, String userId, int type, String from) {
        // Delegates to LiveAudioApi, turning the type into its decimal string and passing the
        // arguments in that API's own order.
        LiveAudioApi.getInstance().request(String.valueOf(type), userId, requestCode, from, listener);
    }

    /**
     * Null or empty input returns an empty string, so callers can pass a missing sign without a
     * null check.
     */
    private String decodeSign(String sign) {
        if (!TextUtils.isEmpty(sign)) {
            // The one-argument URLDecoder.decode uses the platform default charset, turns "%xx"
            // escapes back into characters and turns "+" into a space, e.g. "a%2Bb+c" becomes "a+b
            // c".
            return URLDecoder.decode(sign);
        } else {
            return "";
        }
    }

    /**
     * @param listener json响应回包
     * @param from     来源
     */
    public void getSupportNumber(JsonResponseListener listener, String songId, String type, int requestCode, String from) {
        String url = AppConfig.baseUrl + "song/supportnumber";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("type", toSupportType(type));
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * @param listener json响应回包
     * @param from     来源
     */
    public void supportSong(JsonResponseListener listener, String songId, String type, String sign, int requestCode, String from) {
        // Posts a support action for a song; the type is mapped through toSupportType the same way
        // as in getSupportNumber, so both calls agree on the code sent.
        String url = AppConfig.baseUrl + "song/supportsong";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", toSupportType(type));
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * @param listener  json响应回包
     * @param songId    歌曲id
     * @param type      歌曲类型
     * @param sign      签名
     * @param commentId 评论id
     * @param userId    用户id
     */
    public void likeSongComment(JsonResponseListener listener, String songId, String type, String sign, String commentId, String userId, int requestCode, String from) {
        String url = AppConfig.baseUrl + "song/songcommentlike";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", toSupportType(type));
        params.put("", commentId);
        params.put("cuid", userId);
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * @param listener  json响应回包
     * @param songId    歌曲id
     * @param type      歌曲类型
     * @param sign      签名
     * @param commentId 评论id
     * @param userId    用户id
     */
    public void cancelSongCommentLike(JsonResponseListener listener, String songId, String type, String sign, String commentId, String userId, int requestCode, String from) {
        String url = AppConfig.baseUrl + "song/songcommentlikecancel";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", songId);
        params.put("sign", decodeSign(sign));
        params.put("type", toSupportType(type));
        params.put("", commentId);
        params.put("cuid", userId);
        RequestSender.send(listener, url, params, requestCode, from);
    }

    /**
     * @param listener              json响应回包
     * @param rootId                歌曲id
     * @param rootKind              歌曲类型
     * @param rootOwnerUserId       作者用户的id
     * @param content               要评论的内容
     * @param sign                  用户签名
     */
    public void createComment(JsonResponseListener listener, int requestCode, String rootId, String rootKind, int rootOwnerUserId, String content, String sign, String from) {
        String url = AppConfig.baseUrl + "comments/create";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("sign", decodeSign(sign));
        params.put("content", content);
        // The owner id goes out as its decimal string, e.g. 1024 becomes "1024".
        params.put("rootOwnerUserId", String.valueOf(rootOwnerUserId));
        RequestSender.send(listener, url, params, requestCode, from);
    }
}
