/*
 * Sends song-square, song-list, album and comment requests through SongSquareApi, SongListHttpApi
 * and AlbumApi, and turns each JSON reply into a LogicResult callback tagged with a numeric code.
 * Requests that pass this loader as their listener come back through onResponseJson and
 * onErrorResponse, which branch on the request id (1, 2, 3, 7 and 19). Like, unlike, send and
 * delete requests use their own anonymous listeners, which parse the reply and call back directly.
 * After a successful send or delete, those listeners also run a keyed task on the caller's
 * DelayedTaskManager. Network errors from the anonymous listeners go through handleError into this
 * class's onErrorResponse.
 */
package com.dalvotix.client.musicbox.net;

import android.text.TextUtils;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.R;
import com.dalvotix.client.album.logic.AlbumApi;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListHttpApi;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.ums.DelayedTaskManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBoxCommentLoader extends ListLogic {
    public MusicBoxCommentLoader(String s, BaseLogic.LogicCallback logicCallback) {
        super(s, logicCallback);
    }

    /**
     * 获取歌单信息
     */
    public void loadDjSongLists(String id) {
        // Request id 7. Its reply is handled in case 7 of onResponseJson: the "data" text is
        // parsed into a DJSongList and reported with code 14, and every failure path reports code
        // 13.
        SongListHttpApi.getInstance().getSongList(this, null, 7, id, tag);
    }

    public void loadAlbum(String songId, int id) {
        // Request id 19. Case 19 hands the reply to handleAlbumResponse, which reports the Album
        // with code 20.
        AlbumApi.getInstance().requestDetail(this, 19, songId, id, tag);
    }

    public void loadSongListComments(String songListId, String sign, int page) {
        // Request id 3. Case 3 builds a CommentEntity holding both the regular and the hot comment
        // lists, and reports it with code 8215.
        SongSquareApi.getInstance().getSongListComments(this, 3, songListId, sign, page, tag);
    }

    public void subscribeSongList(final String songListId, final String commentId, final String sign) {
        // On success this records the subscription with AppTaskManager and returns only the
        // comment id, with code 8; a server-side failure returns code 7. A network error is passed
        // with the id the listener receives to handleError.
        SongSquareApi.getInstance().likeSongListComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    AppTaskManager.onSongListSubscribed();
                    logicResult.setReturnObject(commentId);
                    logicCallback(logicResult, 8);
                } else {
                    logicCallback(logicResult, 7);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                handleError(volleyError, id);
            }
        }, 5, songListId, commentId, sign, tag);
    }

    public void unsubscribeSongList(String songListId, final String commentId, String sign) {
        // Mirrors subscribeSongList with codes 5 (success) and 6 (failure), but makes no
        // AppTaskManager call.
        SongSquareApi.getInstance().cancelLikeSongListComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    logicResult.setReturnObject(commentId);
                    logicCallback(logicResult, 5);
                } else {
                    logicCallback(logicResult, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                handleError(volleyError, id);
            }
        }, 6, songListId, commentId, sign, tag);
    }

    /**
     * 发送评论
     */
    public void sendComment(String sign, final Comments comment, final DelayedTaskManager registry) {
        // The Comments object is updated in place and returned in every outcome. Its state becomes
        // 2 on success and 3 on server failure or network error, so the caller can redraw the same
        // item.
        SongSquareApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    AppTaskManager.onCommentSent();
                    // The new id comes from the top level of the reply, not from "data"; optString
                    // gives "" when the key is absent.
                    comment.setId(jsonObject.optString("id"));
                    comment.setState(2);
                    logicResult.setReturnObject(comment);
                    logicCallback(logicResult, 10);
                    // The task key is "comment" followed by the content. For example, content
                    // "nice" gives the key "commentnice". The task runs after the success
                    // callback.
                    registry.runTask("comment" + comment.getContent());
                } else {
                    comment.setState(3);
                    logicResult.setReturnObject(comment);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult, 9);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                // A network failure builds a fresh result with a fixed message instead of calling
                // handleError. This keeps the failed comment and code 9 flowing back to the
                // caller.
                LogicResult logicResult = new LogicResult();
                comment.setState(3);
                logicResult.setReturnObject(comment);
                logicResult.setMessage("发送失败,请检查你的网络环境");
                logicCallback(logicResult, 9);
            }
        }, 4, comment.getRootId(), comment.getRootKind(), comment.getRootOwnerUserId(), comment.getCommentId(), "", comment.getContent(), sign, tag);
    }

    /**
     * 回复评论
     */
    public void sendReply(String sign, final Replys reply, final DelayedTaskManager registry) {
        // Same flow as sendComment, but with codes 12 (success) and 11 (failure or network error).
        SongSquareApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    AppTaskManager.onCommentSent();
                    reply.setId(jsonObject.optString("id"));
                    reply.setState(2);
                    logicResult.setReturnObject(reply);
                    logicCallback(logicResult, 12);
                    // The task key also includes the parent comment id. For example, comments id
                    // "55" with content "ok" gives the key "comment55ok".
                    registry.runTask("comment" + reply.getComments_id() + reply.getContent());
                } else {
                    reply.setState(3);
                    logicResult.setReturnObject(reply);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult, 11);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                LogicResult logicResult = new LogicResult();
                reply.setState(3);
                logicResult.setReturnObject(reply);
                logicResult.setMessage("发送失败,请检查你的网络环境");
                logicCallback(logicResult, 11);
            }
        }, 4, reply.getRootId(), reply.getRootKind(), reply.getRootOwnerUserId(), reply.getCommentId(), String.valueOf(reply.getReplyUser().getId()), reply.getContent(), sign, tag);
    }

    public void deleteComment(final DelayedTaskManager registry, final String rootId, final String rootKind,
                              final String commentsId, final String replyId, String params, String sign) {
        SongSquareApi.getInstance().deleteSongListComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                // An empty or null replyId means a top-level comment is being deleted: codes 116
                // and 15, with the task key "delete_comment" plus commentsId. Otherwise a reply is
                // being deleted: codes 18 and 17, returning a ReplyParams that carries both ids.
                if (TextUtils.isEmpty(replyId)) {
                    if (logicResult.isSuccess()) {
                        logicResult.setReturnObject(commentsId);
                        logicCallback(logicResult, 116);
                        registry.runTask("delete_comment" + commentsId);
                    } else
                        logicCallback(logicResult, 15);
                } else {
                    if (logicResult.isSuccess()) {
                        ReplyParams replyParams = new ReplyParams("", "", -1);
                        replyParams.setCommentsId(commentsId, "");
                        replyParams.setReplyId(replyId);
                        logicResult.setReturnObject(replyParams);
                        // In the reply branch the task runs before the callback, which is the
                        // reverse of the order in the comment branch.
                        registry.runTask("delete_comment" + replyParams.getReplyId());
                        logicCallback(logicResult, 18);
                    } else
                        logicCallback(logicResult, 17);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                handleError(volleyError, id);
            }
        }, 8, rootId, rootKind, commentsId, replyId, params, sign, tag);
    }

    /**
     * 获取推荐歌单列表
     */
    public void loadRecommendLists(int pageIndex) {
        // Request id 1. Case 1 reads "data" as a JSON array of song lists.
        SongSquareApi.getInstance().getRecommendedSquare(this, 1, pageIndex, tag);
    }

    public void loadSongSquare(String songType, int pageNum, int pageIndex, int pageSize, String sign) {
        // Request id 2. Its reply is handled in case 2, which reads data.songMenu through
        // parseSongMenu.
        SongSquareApi.getInstance().getSongSquare(this, 2, songType, pageNum, pageIndex, pageSize, sign, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestId) {
        LogicResult logicResult = null;
        // Request ids not listed in this switch produce no callback from this method.
        switch (requestId) {
            case 1:
                try {
                    logicResult = ResponseParser.getInstance().parse(jsonObject);
                    KGLog.d(tag, jsonObject.toString());
                    if (logicResult.isSuccess()) {
                        // A missing or empty "data" field and an empty parsed list both report
                        // 32503 with the server message. A server failure reports 32504, and
                        // malformed JSON reports 32501 with the server_err string.
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            logicCallback(logicResult.getMessage(), 32503);
                            return;
                        }
                        // "data" is read as text and re-parsed as an array. If it holds an object
                        // instead, the JSONException leads to code 32501.
                        ArrayList<DJSongList> djSongLists = parseDjSongLists(new JSONArray(jsonObject.getString("data")));
                        if (djSongLists.size() == 0) {
                            logicCallback(logicResult.getMessage(), 32503);
                            return;
                        }
                        logicResult.setReturnObject(djSongLists);
                        logicCallback(logicResult, 32500);
                    } else {
                        logicCallback(logicResult.getMessage(), 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case 2:
                try {
                    logicResult = ResponseParser.getInstance().parse(jsonObject);
                    KGLog.d(tag, jsonObject.toString());
                    if (logicResult.isSuccess()) {
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            logicCallback(logicResult.getMessage(), 32503);
                            return;
                        }
                        // Here "data" must be an object. getJSONObject throws when it is not, and
                        // any missing required field inside parseSongMenu also ends in code 32501.
                        ArrayList<DJSongList> songMenu = parseSongMenu(jsonObject.getJSONObject("data"));
                        if (songMenu.size() == 0) {
                            logicCallback(logicResult.getMessage(), 32503);
                            return;
                        }
                        logicResult.setReturnObject(songMenu);
                        logicCallback(logicResult, 32500);
                    } else {
                        logicCallback(logicResult.getMessage(), 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case 3:
                KGLog.d("解析歌单评论.....");
                logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    CommentEntity commentEntity = new CommentEntity();
                    String comments = jsonObject.optString("data");
                    // Text of length 2 or less, such as "[]" or "{}", is treated as no comments.
                    // Both lists are always set, to an empty list rather than left null.
                    if (TextUtils.isEmpty(comments) || comments.length() <= 2) {
                        commentEntity.setCommentses(new ArrayList<Comments>());
                    } else {
                        ArrayList<Comments> commentsArrayList = new ArrayList<>();
                        SongCommentRequest.parseCommentList(commentsArrayList, comments);
                        commentEntity.setCommentses(commentsArrayList);
                    }
                    String hotComments = jsonObject.optString("hotList");
                    if (TextUtils.isEmpty(hotComments) || hotComments.length() <= 2) {
                        commentEntity.setHotComments(new ArrayList<Comments>());
                    } else {
                        ArrayList<Comments> commentses = new ArrayList<>();
                        SongCommentRequest.parseCommentList(commentses, hotComments);
                        commentEntity.setHotComments(commentses);
                    }
                    logicResult.setReturnObject(commentEntity);
                    logicCallback(logicResult, 8215);
                } else {
                    // Unlike cases 1 and 2, failure passes the whole LogicResult rather than just
                    // its message.
                    logicCallback(logicResult, 32504);
                }
                break;
            case 7:
                logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (!logicResult.isSuccess()) {
                    if (logicResult.getReturnCode() == 24) {
                        logicCallback(logicResult, 32503);
                    }
                    logicCallback(logicResult, 13);
                    return;
                }
                // Success with an empty "data" field reports code 13 with a fixed message instead
                // of the server's.
                String data = jsonObject.optString("data");
                if (TextUtils.isEmpty(data)) {
                    logicCallback("获取歌单信息失败了!", 13);
                    return;
                }
                try {
                    JSONObject albumJson = new JSONObject(data);
                    DJSongList songList = DJSongListParser.parseSongList(albumJson);
                    logicResult.setReturnObject(songList);
                    logicCallback(logicResult, 14);
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 13);
                }

                break;
            case 19:
                // A success reply, or return code 200048, goes to handleAlbumResponse; 200048
                // marks the album private. Any other failure reports code 13.
                logicResult = ResponseParser.getInstance().parse(jsonObject);
                if (logicResult.isSuccess()) {
                    handleAlbumResponse(jsonObject, logicResult, false);
                } else {
                    if (logicResult.getReturnCode() == 200048) {
                        handleAlbumResponse(jsonObject, logicResult, true);
                        // This runs after handleAlbumResponse has already reported code 20 or 13,
                        // so a private album produces two callbacks, the last being code 22.
                        logicCallback(logicResult, 22);
                    } else {
                        logicCallback(logicResult, 13);
                    }
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int i) {
        // The base class handles every error first. Ids 1 and 2 then also pass through the
        // single-argument handleError inherited from the base class.
        super.onErrorResponse(volleyError, i);
        switch (i) {
            case 1:
            case 2:
                handleError(volleyError);
                break;
        }

    }

    /**
     * Sends errors from the anonymous listeners through onErrorResponse, so they get the same
     * handling as requests that use this loader as listener.
     */
    private void handleError(VolleyError volleyError, int id) {
        onErrorResponse(volleyError, id);
    }

    private void handleAlbumResponse(JSONObject jsonObject, LogicResult logicResult, boolean isPrivate) {
        // "data" must be a JSON object. A missing value or a non-object reports the common
        // server-error string with code 13.
        if (jsonObject.optJSONObject("data") == null) {
            logicCallback(getCommonErrString(new ServerError()), 13);
        } else {
            try {
                Album album = Album.fromJson(jsonObject.optString("data"));
                // A status of -1 is how callers can see that the album came from the 200048 path.
                if (isPrivate)
                    album.setStatus(-1);
                logicResult.setReturnObject(album);
                logicCallback(logicResult, 20);
            } catch (JSONException e) {
                e.printStackTrace();
                logicCallback(getCommonErrString(new ServerError()), 13);
            }
        }
    }

    @Override
    protected ArrayList parseResponse(String s, LogicResult logicResult) throws JSONException {
        return null;
    }

    /**
     * The short keys map as follows: ID to id, T to name, P to photo, H to listener count, E to
     * song count. The opt getters turn a missing key into "" or 0 instead of throwing. The creator
     * is set only when a "user" object is present.
     */
    protected ArrayList<DJSongList> parseDjSongLists(JSONArray array) throws JSONException {
        ArrayList<DJSongList> djSongLists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            DJSongList songList = new DJSongList();
            songList.setId(object.optString("ID"));
            songList.setName(object.optString("T"));
            songList.setPhotoUrl(object.optString("P"));
            songList.setListenersCount(object.optLong("H"));
            songList.setSongCount(object.optInt("E"));
            JSONObject creatorObject = object.optJSONObject("user");
            if (creatorObject != null) {
                songList.setCreator(SongParser.parseUser(creatorObject));
            }
            djSongLists.add(songList);
        }
        return djSongLists;
    }

    /**
     * 解析歌单列表
     */
    private ArrayList<DJSongList> parseSongMenu(JSONObject data) throws JSONException {
        // Unlike parseDjSongLists, this uses the strict getters. A missing songMenu array or any
        // missing field on an entry throws, and one bad entry discards the whole page.
        JSONArray songLists = data.getJSONArray("songMenu");
        ArrayList<DJSongList> djSongLists = new ArrayList<>();
        if (songLists.length() > 0) {
            for (int i = 0; i < songLists.length(); i++) {
                DJSongList djSongList = new DJSongList();
                JSONObject jsonObject = songLists.getJSONObject(i);
                djSongList.setCreateTime(jsonObject.getString("createTime"));
                djSongList.setId(jsonObject.getString("listId"));
                djSongList.setName(jsonObject.getString("listName"));
                djSongList.setListenersCount(jsonObject.getLong("playcount"));
                djSongList.setPhotoUrl(jsonObject.getString("url"));
                JSONObject creatorObject = jsonObject.optJSONObject("user");
                if (creatorObject != null) {
                    djSongList.setCreator(SongParser.parseUser(creatorObject));
                }
                djSongLists.add(djSongList);
            }
        }
        return djSongLists;
    }
}
