/*
 * Runs the song-list screens' requests on several API singletons and turns the JSON replies into
 * LogicResult callbacks with numeric result codes. Loads that use this object as the listener are
 * told apart in onResponseJson by request code: recommended lists, square lists, comment pages, DJ
 * song list and album detail. Comment actions (like, unlike, send, reply, delete) each pass their
 * own anonymous listener and report directly. Request codes and callback codes are separate
 * numberings, so one number can mean different things in each. After a successful send or delete,
 * a DelayedTaskManager task keyed from the comment is run.
 */
package com.dalvotix.client.musicbox.request;

import android.text.TextUtils;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.album.c.AlbumApi;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.ums.DelayedTaskManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListResponseHandler extends ListLogic {

    /**
     * Request code for the comment page load. Codes 1, 2, 7 and 19 are the other codes this object
     * sends with itself as listener, and onResponseJson switches on all five.
     */
    private static final int REQUEST_LOAD_SONG_LIST_COMMENTS = 3;

    public SongListResponseHandler(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Top-level comments and replies share one delete endpoint; an empty replyId selects the
     * top-level path.
     */
    public void deleteComment(final DelayedTaskManager taskManager,
                              String rootId, String rootKind, final String commentId, final String replyId,
                              String replyUserId, String sign) {
        SongListApi.getInstance().deleteComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);

                // Top-level delete: success returns the comment id with code 116, then runs the
                // task keyed "delete_comment" plus that id, e.g. "delete_comment42". Failure gives
                // 15.
                if (TextUtils.isEmpty(replyId)) {
                    if (logicResult.isSuccess()) {
                        logicResult.setReturnObject(commentId);
                        logicCallback(logicResult, 116);
                        taskManager.runTask("delete_comment" + commentId);
                    } else {
                        logicCallback(logicResult, 15);
                    }
                } else {
                    if (logicResult.isSuccess()) {
                        // For a reply, a CommentRequest carries both ids back and the task key
                        // uses the reply id. Success is 18 and failure 17. Here the task runs
                        // before the callback; the top-level branch calls back first.
                        CommentRequest request = new CommentRequest("", "", -1);
                        request.setComment(commentId, "");
                        request.setReplyId(replyId);
                        logicResult.setReturnObject(request);
                        taskManager.runTask("delete_comment" + request.getReplyId());
                        logicCallback(logicResult, 18);
                    } else {
                        logicCallback(logicResult, 17);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                // Network errors go to this object's onErrorResponse with the request code given
                // here. That switch only covers 1 and 2, so only the super handler acts on them.
                reportError(volleyError, requestCode);
            }
        }, 8, rootId, rootKind, commentId, replyId, replyUserId, sign, tag);
    }

    public void loadDjSongList(String mSongListId) {
        // This uses the DJ package's SongListApi, not this package's. The reply arrives under
        // request code 7 with no cache listener.
        com.dalvotix.client.dj.request.SongListApi.getInstance().getSongList(this, null, 7, mSongListId, tag);
    }

    public void loadAlbum(String albumId, int type) {
        // The album detail reply arrives under request code 19.
        AlbumApi.getInstance().requestDetail(this, 19, albumId, type, tag);
    }

    public void loadSongListComments(String songListId, String sign, int lastValue) {
        // lastValue is sent as the page number.
        SongListApi.getInstance().loadSongListComments(this, REQUEST_LOAD_SONG_LIST_COMMENTS, songListId, sign, lastValue, tag);
    }

    public void likeComment(String songListId, final String commentId, String sign) {
        SongListApi.getInstance().likeSongListComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);

                // Like success first reports a circle-like event, then returns the comment id with
                // code 8. Failure gives 7. The like request itself uses action id 5.
                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleLike();
                    logicResult.setReturnObject(commentId);
                    logicCallback(logicResult, 8);
                } else {
                    logicCallback(logicResult, 7);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                reportError(volleyError, requestCode);
            }
        }, 5, songListId, commentId, sign, tag);
    }

    public void unlikeComment(String songListId, final String commentId, String sign) {
        SongListApi.getInstance().unlikeSongListComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                // Unlike success returns the comment id with code 5 and failure gives 6; no event
                // is reported.
                if (logicResult.isSuccess()) {
                    logicResult.setReturnObject(commentId);
                    logicCallback(logicResult, 5);
                } else {
                    logicCallback(logicResult, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                reportError(volleyError, requestCode);
            }
        }, 6, songListId, commentId, sign, tag);
    }

    /**
     * The Comments object is updated in place and handed back in every outcome, so the caller can
     * update the row it already shows.
     */
    public void sendComment(String sign, final Comments comment, final DelayedTaskManager taskManager) {
        SongListApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    // On success the comment takes the server's id and ip region, gets state 2 and
                    // is returned with code 10. Then the task keyed "comment" plus its content
                    // runs.
                    comment.setId(response.optString("id"));
                    comment.setIpRegion(response.optString("ip_region"));
                    comment.setState(2);
                    logicResult.setReturnObject(comment);
                    logicCallback(logicResult, 10);
                    taskManager.runTask("comment" + comment.getContent());
                } else {
                    // A server rejection sets state 3 and returns code 9 with the server's
                    // message.
                    comment.setState(3);
                    logicResult.setReturnObject(comment);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult, 9);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                // A network failure builds a fresh result with a fixed network message, state 3
                // and code 9, without passing through onErrorResponse.
                LogicResult logicResult = new LogicResult();
                comment.setState(3);
                logicResult.setReturnObject(comment);
                logicResult.setMessage("发送失败,请检查你的网络环境");
                logicCallback(logicResult, 9);
            }
        }, 4, comment.getRootId(), comment.getRootKind(), comment.getRootOwnerUserId()
                , comment.getCommentId(), "", comment.getContent(), sign, tag);
    }

    /**
     * Same flow as sendComment, with 12 for success and 11 for failure. The reply user's id is
     * sent as replyUserId. The task key is "comment" plus comment id plus content, so id 7 and
     * content "hi" give "comment7hi".
     */
    public void sendReply(String sign, final Replys reply, final DelayedTaskManager taskManager) {
        SongListApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);

                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    reply.setId(response.optString("id"));
                    reply.setState(2);
                    logicResult.setReturnObject(reply);
                    logicCallback(logicResult, 12);
                    taskManager.runTask("comment" + reply.getComments_id() + reply.getContent());
                } else {
                    reply.setState(3);
                    logicResult.setReturnObject(reply);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult, 11);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                LogicResult logicResult = new LogicResult();
                reply.setState(3);
                logicResult.setReturnObject(reply);
                // Unlike sendComment, the network failure message comes from getCommonErrString
                // for the actual error.
                logicResult.setMessage(getCommonErrString(volleyError));
                logicCallback(logicResult, 11);
            }
        }, 4, reply.getRootId(), reply.getRootKind(), reply.getRootOwnerUserId()
                , reply.getCommentId(), String.valueOf(reply.getReplyUser().getId()), reply.getContent(), sign, tag);
    }

    public void loadSongListDetail(int position) {
        // Recommended lists come back under request code 1.
        SongListApi.getInstance().loadRecommendedSongLists(this, 1, position, tag);
    }

    public void loadSongListSquare(String label, int sortType, int currentPage, int pageSize, String lastDate) {
        // Square lists come back under request code 2.
        SongListApi.getInstance().searchSongSquare(this, 2, label, sortType, currentPage, pageSize, lastDate, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // Each request code has its own branch; a code with no case produces no callback here.
        switch (requestCode) {
            case 1://推荐歌单列表
                try {
                    LogicResult logicRet = ResponseParser.getInstance().parseStandard(response);
                    KGLog.d(tag, response.toString());
                    if (logicRet.isSuccess()) {
                        // For code 1, "data" must be JSON array text. Empty data or an empty
                        // parsed list gives 32503 with the message, and a parsed list gives 32500.
                        // A non-success result gives 32504, and malformed JSON gives the server
                        // error string with 32501.
                        if (TextUtils.isEmpty(response.optString("data"))) {
                            logicCallback(logicRet.getMessage(), 32503);
                        } else {
                            ArrayList<DJSongList> recommendedSongList = parseDjSongLists(new JSONArray(response.getString("data")));
                            if (recommendedSongList.size() == 0) {
                                logicCallback(logicRet.getMessage(), 32503);
                            } else {
                                logicRet.setReturnObject(recommendedSongList);
                                logicCallback(logicRet, 32500);
                            }
                        }
                    } else {
                        logicCallback(logicRet.getMessage(), 32504);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case 2://广场歌单列表
                try {
                    LogicResult logicRet = ResponseParser.getInstance().parseStandard(response);
                    KGLog.d(tag, response.toString());
                    if (logicRet.isSuccess()) {
                        // Same result codes as code 1, but "data" must be an object holding a
                        // "songMenu" array. A missing field in any entry throws and ends in 32501.
                        if (TextUtils.isEmpty(response.optString("data"))) {
                            logicCallback(logicRet.getMessage(), 32503);
                        } else {
                            ArrayList<DJSongList> safeList = parseSongMenu(response.getJSONObject("data"));
                            if (safeList.size() == 0) {
                                logicCallback(logicRet.getMessage(), 32503);
                            } else {
                                logicRet.setReturnObject(safeList);
                                logicCallback(logicRet, 32500);
                            }
                        }
                    } else {
                        logicCallback(logicRet.getMessage(), 32504);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case REQUEST_LOAD_SONG_LIST_COMMENTS:
                KGLog.d("解析歌单评论.....");
                // logicRet declared here belongs to the whole switch block, so cases 7 and 19
                // assign it instead of declaring it again. Cases 1 and 2 declare theirs inside try
                // blocks, so the names do not clash.
                LogicResult logicRet = ResponseParser.getInstance().parseStandard(response);
                if (logicRet.isSuccess()) {
                    CommentEntity model = new CommentEntity();
                    String data = response.optString("data");
                    // A value of two characters or fewer, such as "[]" or "{}", counts as no
                    // comments and yields an empty list without parsing.
                    if (TextUtils.isEmpty(data) || data.length() <= 2) {
                        model.setCommentses(new ArrayList<>());
                    } else {
                        ArrayList<Comments> commentses = new ArrayList<>();
                        SongCommentRequest.parseCommentPage(commentses, data);
                        model.setCommentses(commentses);
                    }

                    // Hot comments go through the list parser, while "data" goes through the page
                    // parser.
                    String hotData = response.optString("hotList");
                    if (TextUtils.isEmpty(hotData) || hotData.length() <= 2) {
                        model.setHotComments(new ArrayList<>());
                    } else {
                        ArrayList<Comments> hotComments = new ArrayList<>();
                        SongCommentRequest.parseCommentList(hotComments, hotData);
                        model.setHotComments(hotComments);
                    }
                    // Both lists are always set, possibly empty, before the model returns with
                    // 8215. A failure sends the whole result with 32504.
                    logicRet.setReturnObject(model);
                    logicCallback(logicRet, 8215);
                } else {
                    logicCallback(logicRet, 32504);
                }
                break;
            case 7:
                logicRet = ResponseParser.getInstance().parseStandard(response);
                if (logicRet.isSuccess()) {
                    String data = response.optString("data");
                    // Empty data gives a fixed failure message with 13. A parsed DJ list gives 14,
                    // and malformed data gives the server error string with 13.
                    if (TextUtils.isEmpty(data)) {
                        logicCallback("获取歌单信息失败了!", 13);
                    } else {
                        try {
                            logicRet.setReturnObject(com.dalvotix.client.dj.DJSongListParser.parse(new JSONObject(data)));
                            logicCallback(logicRet, 14);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logicCallback(getContextString(R.string.server_err), 13);
                        }
                    }
                } else {
                    // Return code 24 sends 32503 and then 13 as well, so one reply can reach the
                    // callback twice.
                    if (logicRet.getReturnCode() == 24) {
                        logicCallback(logicRet, 32503);
                    }
                    logicCallback(logicRet, 13);
                }
                break;
            case 19://加载专辑信息
                logicRet = ResponseParser.getInstance().parseStandard(response);
                // Success and return code 200048 both parse the album. For 200048 the album gets
                // status -1 and is reported with 20, then 22 follows. Any other failure gives 13.
                if (logicRet.isSuccess()) {
                    handleAlbumResponse(response, logicRet, false);
                } else if (logicRet.getReturnCode() == 200048) {
                    handleAlbumResponse(response, logicRet, true);
                    logicCallback(logicRet, 22);
                } else {
                    logicCallback(logicRet, 13);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // The super call always runs. Only request codes 1 and 2 also get handleError, so errors
        // with codes 8, 5 or 6 that come through reportError reach just the super handler.
        super.onErrorResponse(volleyError, requestCode);
        switch (requestCode) {
            case 1:
                handleError(volleyError);
                break;
            case 2:
                handleError(volleyError);
                break;
        }
    }

    /**
     * Lets the anonymous listeners reuse this object's error handling with their own request code.
     */
    private void reportError(VolleyError volleyError, int requestCode) {
        onErrorResponse(volleyError, requestCode);
    }

    private void handleAlbumResponse(JSONObject response, LogicResult logicRet, boolean isDeleted) {
        // "data" must be a JSON object. Otherwise, or when AlbumInfo cannot parse it, the generic
        // server error string goes out with 13.
        JSONObject result = response.optJSONObject("data");
        if (result == null) {
            logicCallback(getCommonErrString(new ServerError()), 13);
        } else {
            try {
                // Parses the string form of the same "data" field that was just checked.
                AlbumInfo album = AlbumInfo.parseJson(response.optString("data"));
                if (isDeleted) album.setStatus(-1);
                logicRet.setReturnObject(album);
                logicCallback(logicRet, 20);
            } catch (JSONException e1) {
                e1.printStackTrace();
                logicCallback(getCommonErrString(new ServerError()), 13);
            }
        }
    }

    @Override
    protected ArrayList parseResponse(String json, LogicResult logicResult) throws JSONException {
        return null;
    }

    /**
     * The short keys map to id, name, photo url, listener count and song count, as the setters
     * show. The opt getters give "" or 0 for a missing key, and an entry without "user" keeps no
     * creator.
     */
    protected ArrayList<DJSongList> parseDjSongLists(JSONArray data) throws JSONException {
        ArrayList<DJSongList> songLists = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            DJSongList bean = new DJSongList();
            bean.setId(jsonObject.optString("ID"));
            bean.setName(jsonObject.optString("T"));
            bean.setPhotoUrl(jsonObject.optString("P"));
            bean.setListenersCount(jsonObject.optLong("H"));
            bean.setSongCount(jsonObject.optInt("E"));
            JSONObject userObject = jsonObject.optJSONObject("user");
            if (userObject != null) {
                bean.setCreator(SongParser.parseUser(userObject));
            }
            songLists.add(bean);
        }
        return songLists;
    }

    private ArrayList<DJSongList> parseSongMenu(JSONObject result) throws JSONException {
        // Unlike parseDjSongLists, this uses the throwing getters, so a missing "songMenu" or
        // entry field raises JSONException. An empty array returns an empty list.
        JSONArray jsonArray = result.getJSONArray("songMenu");
        ArrayList<DJSongList> songLists = new ArrayList<>();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                DJSongList songList = new DJSongList();
                JSONObject song = jsonArray.getJSONObject(i);
                songList.setCreateTime(song.getString("createTime"));
                songList.setId(song.getString("listId"));
                songList.setName(song.getString("listName"));
                songList.setListenersCount(song.getLong("playcount"));
                songList.setPhotoUrl(song.getString("url"));
                JSONObject userObject = song.optJSONObject("user");
                if (userObject != null) {
                    songList.setCreator(SongParser.parseUser(userObject));
                }
                songLists.add(songList);
            }
        }
        return songLists;
    }

}
