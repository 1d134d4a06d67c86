/*
 * Builds the URLs and parameter maps for song-square, recommendation and comment endpoints, and
 * sends them through RequestSender. Reads and deletes use get, while likes, like cancels and
 * comment creation use send. Each map is a LinkedHashMap, so parameters go out in insertion order.
 * Any sign value is passed through URLDecoder.decode before it is added.
 */
package com.dalvotix.client.musicbox.net;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class SongSquareApi {

    private SongSquareApi() {
    }

    private static class Holder {
        static final SongSquareApi INSTANCE = new SongSquareApi();
    }

    public static SongSquareApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This request uses AppConfig.searchUrl, not baseUrl. pageNum is sent as sortType, pageIndex
     * as pn and pageSize as ps. lastDate is added when the value is non-null, even if empty.
     */
    public void getSongSquare(JsonResponseListener listener, int requestId, String songType, int pageNum, int pageIndex, int pageSize, String lastSongListId, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.searchUrl + "search/songSquare";
        params.put("label", songType);
        params.put("sortType", String.valueOf(pageNum));
        params.put("pn", String.valueOf(pageIndex));
        params.put("ps", String.valueOf(pageSize));
        if (lastSongListId != null)
            params.put("lastDate", lastSongListId);
        RequestSender.get(listener, url, params, requestId, tag);
    }

    /**
     * 获取推荐歌单
     */
    public void getRecommendedSquare(JsonResponseListener listener, int reqId, int pageIndex, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "go/GetSongListSquareRecommended";
        // The page index is sent as "index".
        params.put("index", String.valueOf(pageIndex));
        RequestSender.get(listener, url, params, reqId, tag);
    }

    /**
     * 获取歌单评论
     */
    public void getSongListComments(JsonResponseListener listener, int reqId, String songListId, String sign, int page, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "song/songlistcommentlist";
        params.put("page", String.valueOf(page));
        params.put("songListId", songListId);
        // The sign is sent only for a logged-in user with a non-empty sign; otherwise the comments
        // are requested without it.
        if (MyApplication.getInstance().isLogin && !TextUtils.isEmpty(sign))
            params.put("sign", URLDecoder.decode(sign));
        RequestSender.get(listener, url, params, reqId, tag);
    }

    /**
     * 点赞歌单评论
     */
    public void likeSongListComment(JsonResponseListener listener, int reqId, String songListId, String commentId, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "song/songlistcommentlike";
        params.put("songListId", songListId);
        params.put("commentId", commentId);
        params.put("sign", URLDecoder.decode(sign));
        // Likes go through send rather than get.
        RequestSender.send(listener, url, params, reqId, tag);
    }

    /**
     * 取消点赞歌单评论
     */
    public void cancelLikeSongListComment(JsonResponseListener listener, int reqId, String songListId, String commentId, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "song/songlistcommentlikecancel";
        params.put("songListId", songListId);
        params.put("commentId", commentId);
        params.put("sign", URLDecoder.decode(sign));
        RequestSender.send(listener, url, params, reqId, tag);
    }

    /**
     * The owner id is stringified. For example, 0 gives "0". replyUserId is added only when
     * non-empty, which is the only difference between a top-level comment request and a reply
     * request.
     */
    public void createComment(JsonResponseListener listener, int reqId, String rootId, String rootKind, int rootOwneruserId,
                              String commentId, String replyUserId, String content, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "comments/create";
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("commentId", commentId);
        params.put("rootOwnerUserId", String.valueOf(rootOwneruserId));
        if (!TextUtils.isEmpty(replyUserId))
            params.put("replyUserId", replyUserId);
        params.put("content", content);
        params.put("sign", URLDecoder.decode(sign));
        RequestSender.send(listener, url, params, reqId, tag);
    }

    public void deleteSongListComment(JsonResponseListener listener, int reqId, String rootId, String rootKind, String commentId,
                                      String replyId, String lastDate, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = AppConfig.baseUrl + "comments/delete";
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("commentId", commentId);
        // replyId is sent only when non-empty, so the same endpoint deletes either a comment or a
        // reply.
        if (!TextUtils.isEmpty(replyId)) {
            params.put("replyId", replyId);
        }
        params.put("sign", URLDecoder.decode(sign));
        // Deletion goes through get, unlike creation, which uses send.
        RequestSender.get(listener, url, params, reqId, tag);
    }
}
