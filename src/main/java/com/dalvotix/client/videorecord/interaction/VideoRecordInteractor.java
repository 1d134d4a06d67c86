/*
 * Connects a video-record screen to its network APIs. Each request method starts a call through a
 * singleton request class with an integer flag and a listener. The response is turned into a
 * LogicResult by ResponseParser.parseStandard and handed to logicCallback with a result code that
 * tells the caller which outcome happened. Requests that pass `this` (flags 1, 5 and 13) are
 * sorted in this class's own onResponseJson by flag. Most other requests use anonymous listeners,
 * and many of those send their errors back to the shared onErrorResponse, which maps each flag to
 * that request's failure code.
 */
package com.dalvotix.client.videorecord.interaction;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.api.UserAttentionApi;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.list.MvCommentRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.detail.CommentChatModule;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own JsonResponseListener2 for flags 1, 5 and 13. Its onErrorResponse also
 * handles the errors that the anonymous listeners and VideoRecordListCallback forward to it. Flags
 * 2 and 9 handle errors in their own listeners and never reach it.
 */
public class VideoRecordInteractor extends BaseLogic implements JsonResponseListener2 {
    /**
     * Set when loadVideoDetail starts and read in its success callback to log the elapsed time.
     * Because this is a single field, a second detail request made before the first response
     * arrives resets it.
     */
    private long startTime;

    public VideoRecordInteractor(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Flag 1 lists comments through `this`. On success, onResponseJson case 1 builds a
     * CommentEntity with normal and hot comments and reports code 8215. A rejected response
     * reports 8217, and transport errors produce two callbacks, codes 2 and 32501.
     */
    public void sendVideoAction(int id, String lastId) {
        MvRequest.getInstance().listComments(String.valueOf(id), lastId, 1, tag, this);
    }

    /**
     * Flag 13 routes the page to onResponseJson, which flattens comments and their replies into
     * chat entities under code 35. An empty page reports 36. The value in the argument slot where
     * sendVideoAction passes tag is etag here.
     */
    public void loadComments(int mvId, String lastCommentId, String etag) {
        MvRequest.getInstance().listComments(String.valueOf(mvId), lastCommentId,
                13, etag, this);
    }

    /**
     * Every result from this request carries arg in arg1, failures included, so the caller gets
     * back the value it passed. The outcomes are 4 with a VideoRecordDetailEntity, 22 when the
     * video is missing, and 5 for any other failure.
     */
    public void loadVideoDetail(int id, final int arg) {
        startTime = System.currentTimeMillis();
        // The anonymous listener ignores the flag (2) it gets back, and it handles errors itself
        // instead of using the shared onErrorResponse.
        VideoRecordApi.getInstance().requestShootTogetherDetail(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                logicResult.setArg1(arg);
                if (logicResult.isSuccess()) {
                    JSONObject data = response.optJSONObject("data");
                    // A success status without a "data" object is reported as the general failure
                    // code 5, not as success.
                    if (data == null) {
                        logicCallback(logicResult, 5);
                        return;
                    }
                    VideoRecordDetailEntity entity = VideoRecordDetailEntity.fromJson(data);
                    // A parsed detail with an empty mv_url is treated like server return code
                    // 200037. Both report code 22, so the caller handles them as the same "missing
                    // video" case.
                    if (!TextUtils.isEmpty(entity.getMv_url())) {
                        logicResult.setReturnObject(entity);
                        logicCallback(logicResult, 4);
                    } else {
                        logicResult.setMessage("该mv不存在或已被删除");
                        logicCallback(logicResult, 22);
                    }
                    // The timing log runs on both success-status paths, 4 and 22, but not for
                    // rejected responses.
                    KGLog.d(tag, "获取详情耗时：" + (System.currentTimeMillis() - startTime));
                } else {
                    if (logicResult.getReturnCode() == 200037) { //视频已被删除返回值为22
                        logicCallback(logicResult, 22);
                    } else {
                        logicCallback(logicResult, 5);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                LogicResult logicResult = new LogicResult();
                logicResult.setArg1(arg);
                // All three error types end with code 5 and arg1 set. Only the message differs:
                // SERVER uses server_err and every other type uses other_net_err.
                switch (error.getType()) {

                    case SERVER:
                        logicResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(logicResult, 5);
                        break;
                    case NETWORK:
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult, 5);
                        break;
                    default:
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult, 5);
                        break;
                }
            }
        }, 2, id, tag);
    }

    /**
     * Two requests go out for the same page, flag 3 and flag 10, each with its own callback. Their
     * responses arrive on their own and in no fixed order, and they report separate code pairs:
     * 23/24 for flag 3 and 99/100 for flag 10.
     */
    public void loadVideoList(int pageIndex, int pageSize, boolean isLocalData) {
        VideoRecordApi.getInstance().requestRecommendOfDay(new VideoRecordListCallback(isLocalData), 3, pageIndex, pageSize,
                1, tag);
        VideoRecordApi.getInstance().requestRecommendOfDay(new VideoRecordListCallback(isLocalData), 10, pageIndex, pageSize,
                2, tag);

    }

    /**
     * Echoes the caller's isLocalData back as arg1 (1 for true, 0 for false) on every parsed
     * response. Errors go to the outer onErrorResponse, which reports only a message and a code,
     * so error results do not carry this flag.
     */
    private class VideoRecordListCallback implements JsonResponseListener2 {
        private boolean isLocalData;

        public VideoRecordListCallback(boolean isLocalData) {
            this.isLocalData = isLocalData;
        }

        @Override
        public void onResponseJson(JSONObject response, int flag) {
            LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
            logicResult.setArg1(isLocalData ? 1 : 0);
            // Only flags 3 and 10 are handled, so a response with any other flag produces no
            // callback.
            switch (flag) {
                case 3:
                    if (logicResult.isSuccess()) {
                        JSONArray data = response.optJSONArray("data");
                        // A missing or empty array is reported as the failure code 24, not as a
                        // success with an empty list.
                        if (data == null || data.length() <= 0) {
                            logicCallback(logicResult, 24);
                            return;
                        }
                        ArrayList<VideoRecordEntity> videoRecordEntities = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            videoRecordEntities.add(VideoRecordEntity.fromJson(data.optJSONObject(i)));
                        }
                        // The list is shuffled on every load, so the same page comes back in a
                        // different order each time.
                        Collections.shuffle(videoRecordEntities);
                        logicResult.setReturnObject(videoRecordEntities);
                        logicCallback(logicResult, 23);
                    } else {
                        logicCallback(logicResult, 24);
                    }
                    break;
                case 10:
                    if (logicResult.isSuccess()) {
                        JSONArray data = response.optJSONArray("data");
                        // Flag 10 uses the same empty-means-failure rule with code 100. Its
                        // entries are parsed by parseVideoRecords rather than
                        // VideoRecordEntity.fromJson.
                        if (data == null || data.length() <= 0) {
                            logicCallback(logicResult, 100);
                            return;
                        }
                        logicResult.setReturnObject(parseVideoRecords(data));
                        logicCallback(logicResult, 99);
                    } else {
                        logicCallback(logicResult, 100);
                    }
                    break;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, int flag) {
            // In the shared handler, flag 3 errors become code 24 and flag 10 errors become code
            // 100, matching the failure codes of the success paths.
            VideoRecordInteractor.this.onErrorResponse(error, flag);
        }
    }

    public void requestUserVideos(String userId) {
        // Sends the current user's id and the target userId as an attention request with flag 5.
        // onResponseJson case 5 passes the raw "data" object with code 10 only on success. A
        // rejected response gives no callback, and flag 5 has no case in onErrorResponse, so
        // errors give none either.
        UserAttentionApi.getInstance().requestAttention(String.valueOf(UserApi.getUserId()), userId, this, 5, tag);
    }

    /**
     * The request is signed with the user sign read from LoginLocalStore at call time. On success,
     * handleFollowResult reports code 12 with arg1 = 1 and arg2 = userId. A rejected response
     * reports 14, and errors reach code 15 through the shared flag 6 case.
     */
    public void follow(final int userId) {
        FollowApi.getInstance().createFollow(String.valueOf(userId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                6, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        switch (flag) {
                            case 6:
                                handleFollowResult(response, 1, userId);
                                break;
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        VideoRecordInteractor.this.onErrorResponse(error, flag);
                    }
                });
    }

    /**
     * Uses the same result codes as follow (12 and 14, with errors going to 15). The caller tells
     * the two apart by arg1, which is 0 here and 1 for follow.
     */
    public void unfollow(final int userId) {
        FollowApi.getInstance().deleteFollow(String.valueOf(userId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                7, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        switch (flag) {
                            case 7:
                                handleUnfollowResult(response, 0, userId);
                                break;
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        VideoRecordInteractor.this.onErrorResponse(error, flag);
                    }
                });
    }

    /**
     * Flag 8 reports code 16 on success and 17 on rejection or error. Action 3 gets a message
     * meaning "collected successfully" and action 2 gets one meaning "un-collect succeeded". For
     * any other action the message left by parseStandard stays.
     */
    public void collectVideo(String videoId, final int action) {
        MvRequest.getInstance().operateCollect(videoId, action, 8, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                switch (flag) {
                    case 8:
                        if (logicResult.isSuccess()) {
                            // arg1 is set only on success, so a code-17 result does not carry the
                            // action.
                            logicResult.setArg1(action);
                            if (action == 3) {
                                logicResult.setMessage("收藏成功");
                            } else if (action == 2) {
                                logicResult.setMessage("取消收藏成功");
                            }
                            logicCallback(logicResult, 16);
                        } else {
                            logicCallback(logicResult, 17);
                        }
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                VideoRecordInteractor.this.onErrorResponse(error, flag);
            }
        });
    }

    /**
     * Flag 14 reports 38 on success and 37 otherwise. Action 1 gets a "liked" message and action 2
     * gets an "unliked" message. Errors go to the shared case 14, which also picks its message
     * based on current connectivity.
     */
    public void praiseVideo(String videoId, final int action) {
        MvRequest.getInstance().operateLike(videoId, action, 14, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()) {
                    logicResult.setArg1(action);
                    if (action == 1) {
                        logicResult.setMessage("点赞成功");
                    } else if (action == 2) {
                        logicResult.setMessage("取消赞成功");
                    }
                    logicCallback(logicResult, 38);
                } else {
                    logicCallback(logicResult, 37);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                VideoRecordInteractor.this.onErrorResponse(error, flag);
            }
        });
    }

    public void sendComment(String id, final Comments comment, int etag) {
        // Updates the passed Comments object in place and returns that same object, so the caller
        // can update the entry it already shows. State becomes 2 with the server id on success
        // (code 19), and 3 on rejection or any error (code 18).
        MvRequest.getInstance().operateComment(comment.getRootId(), id, comment.getContent(), etag,
                comment.getCommentId(), 9, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                        if (logicResult.isSuccess()) {
                            // The new id is read from the top-level "id" of the response, not from
                            // a "data" object.
                            comment.setId(response.optString("id"));
                            comment.setState(2);
                            logicResult.setReturnObject(comment);
                            logicCallback(logicResult, 19);
                        } else {
                            comment.setState(3);
                            logicResult.setReturnObject(comment);
                            logicResult.setMessage(logicResult.getMessage());
                            logicCallback(logicResult, 18);
                        }
                    }

                    // Errors skip the shared handler. They mark the comment as failed and use a
                    // fixed message telling the user to check their network.
                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        LogicResult logicResult = new LogicResult();
                        comment.setState(3);
                        logicResult.setReturnObject(comment);
                        logicResult.setMessage("发送失败,请检查你的网络环境");
                        logicCallback(logicResult, 18);
                    }
                });
    }

    public void sendReply(String uid, final Replys reply) {
        // Follows the same in-place state pattern as sendComment, with codes 21 and 20. Only this
        // success path also reports a circle-comment event.
        MvRequest.getInstance().operateReplyComment(reply.getRootId(), uid, reply.getContent(),
                reply.getCommentUserId(), reply.getCommentId(), reply.getId()
                , 9, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                        if (logicResult.isSuccess()) {
                            CircleEventReporter.reportCircleComment();
                            reply.setId(response.optString("id"));
                            reply.setState(2);
                            logicResult.setReturnObject(reply);
                            logicCallback(logicResult, 21);
                        } else {
                            reply.setState(3);
                            logicResult.setReturnObject(reply);
                            logicResult.setMessage(logicResult.getMessage());
                            logicCallback(logicResult, 20);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        LogicResult logicResult = new LogicResult();
                        reply.setState(3);
                        logicResult.setReturnObject(reply);
                        logicResult.setMessage("发送失败,请检查你的网络环境");
                        logicCallback(logicResult, 20);
                    }
                });
    }

    /**
     * An empty parentId sends a top-level comment, and a non-empty one sends a reply. Both use
     * flag 12. Results are 30/29 for the top-level case and 28/27 for the reply case. Errors go
     * through the shared flag 12 case, which always reports 27, even for a top-level request.
     */
    public void sendShare(String groupid, final String roomId, final String parentId, String sign) {
        JsonResponseListener2 listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                // The listener checks the captured parentId again so it picks the code pair that
                // matches the branch that sent the request.
                if (TextUtils.isEmpty(parentId)) {
                    if (result.isSuccess()) {
                        result.setReturnObject(roomId);
                        logicCallback(result, 30);
                    } else {
                        logicCallback(result, 29);
                    }
                } else {
                    if (result.isSuccess()) {
                        // A successful reply returns a new CommentRequest filled with roomId and
                        // parentId, not anything from the response body.
                        CommentRequest request = new CommentRequest("", "", -1);
                        request.setComment(roomId, "");
                        request.setReplyId(parentId);
                        result.setReturnObject(request);
                        logicCallback(result, 28);
                    } else {
                        logicCallback(result, 27);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                handleError(error, flag);
            }
        };
        // The same emptiness test chooses the request below, so the request branch and the
        // listener branch always agree.
        if (TextUtils.isEmpty(parentId)) {
            MvRequest.getInstance().operateComment(groupid, "2", "", UserApi.getUserId(), roomId, 12, tag, listener);
        } else {
            MvRequest.getInstance().operateReplyComment(groupid, "2", "", "", roomId, parentId, 12, tag, listener);
        }
    }

    public void deleteComment(String id, final int etag, final String commentId) {
        // The request goes through operateCommentLike, and a success also reports a circle-like
        // event. commentId is returned on success. etag == 1 selects codes 34/33, and any other
        // value selects 31/32. Errors use flag 11, which always reports 32, whatever etag is.
        MvRequest.getInstance().operateCommentLike(id, etag, commentId,
                11, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                        if (logicResult.isSuccess()) {
                            CircleEventReporter.reportCircleLike();
                            logicResult.setReturnObject(commentId);
                            if (etag == 1) {
                                logicCallback(logicResult, 34);
                            } else {
                                logicCallback(logicResult, 31);
                            }
                        } else {
                            if (etag == 1) {
                                logicCallback(logicResult, 33);
                            } else {
                                logicCallback(logicResult, 32);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        handleError(error, flag);
                    }
                });
    }

    /**
     * Forwards to the shared onErrorResponse, which picks the failure code from the flag the
     * request was made with.
     */
    private void handleError(VolleyError error, int flag) {
        onErrorResponse(error, flag);
    }

    /**
     * Receives only the requests issued with `this`: flags 1, 5 and 13. Any other flag falls
     * through without a callback.
     */
    @Override
    public void onResponseJson(JSONObject response, int flag) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
        switch (flag) {
            case 1:
                if (logicResult.isSuccess()) {
                    CommentEntity entity = new CommentEntity();
                    JSONObject mdata = response.optJSONObject("data");
                    ArrayList<Comments> commentses = new ArrayList<>();
                    // When "data" is missing, both lists are still set as empty lists, so a
                    // code-8215 entity never holds null lists.
                    if (mdata != null) {
                        MvCommentRequest.parseComments(commentses, mdata.optJSONArray("comments"));
                        entity.setCommentses(commentses);
                    } else {
                        entity.setCommentses(commentses);
                    }

                    ArrayList<Comments> hotComments = new ArrayList<>();
                    if (mdata != null) {
                        MvCommentRequest.parseComments(hotComments, mdata.optJSONArray("hotList"));
                        entity.setHotComments(hotComments);
                    } else {
                        entity.setHotComments(hotComments);
                    }
                    logicResult.setReturnObject(entity);
                    logicCallback(logicResult,8215);
                } else {
                    logicCallback(logicResult,8217);
                }
                break;
            case 5:
                if (logicResult.isSuccess()) {
                    // Only a success produces code 10. A rejected flag-5 response returns no
                    // result at all.
                    JSONObject data = response.optJSONObject("data");
                    logicResult.setReturnObject(data);
                    logicCallback(logicResult, 10);
                }
                break;
            case 13:
                // A rejected flag-13 response produces no callback. Only a success status reaches
                // code 35 or 36.
                if (logicResult.isSuccess()) {
                    JSONObject data = response.optJSONObject("data");
                    ArrayList<Comments> commentses = new ArrayList<>();
                    if (data != null) {
                        MvCommentRequest.parseComments(commentses, data.optJSONArray("comments"));
                        // Flattening example: comment A with replies r1 and r2, followed by
                        // comment B, gives [A, r1, r2, B].
                        if (commentses.size() > 0) {
                            ArrayList chatEntities = new ArrayList<>();
                            for (int i = 0; i < commentses.size(); i++) {
                                Comments comments = commentses.get(i);
                                chatEntities.add(CommentChatModule.toChatEntity(comments));
                                if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                                    for (Replys replys : comments.getReplys()) {
                                        chatEntities.add(CommentChatModule.toReplyChatEntity(replys));
                                    }
                                }
                            }
                            // str1 is the id of the last top-level comment in this page. It comes
                            // from the comments list, so a reply's id is never used, even when the
                            // page ends with replies.
                            logicResult.setStr1(commentses.get(commentses.size() - 1).getId());
                            logicResult.setReturnObject(chatEntities);
                            logicCallback(logicResult, 35);
                        } else {
                            logicCallback(logicResult, 36);
                        }
                    } else {
                        // A success without a "data" object reports 36, the same code as a page
                        // with no comments.
                        logicCallback(logicResult, 36);
                    }
                }
                break;
        }
    }

    /**
     * arg1 carries the follow state the caller passed in (1 here) and arg2 the user id. Success is
     * 12 and failure is 14.
     */
    private void handleFollowResult(JSONObject response, int isfollow, int userId) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if (result.isSuccess()) {
            result.setArg1(isfollow);
            result.setArg2(userId);
            logicCallback(result, 12);
        } else {
            logicCallback(result, 14);
        }
    }

    /**
     * Same body as handleFollowResult, so unfollow differs only by the 0 passed as arg1.
     */
    private void handleUnfollowResult(JSONObject response, int isfollow, int userId) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if (result.isSuccess()) {
            result.setArg1(isfollow);
            result.setArg2(userId);
            logicCallback(result, 12);
        } else {
            logicCallback(result, 14);
        }
    }

    /**
     * Maps the flag-10 field names onto VideoRecordEntity: belongId becomes the id, fileName the
     * cover url and dynamicName the title. Entries that are not JSON objects are skipped, and the
     * result is shuffled just as the flag-3 list is.
     */
    private ArrayList<VideoRecordEntity> parseVideoRecords(JSONArray videos) {
        ArrayList<VideoRecordEntity> entities = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject info = videos.optJSONObject(i);
            if (info != null) {
                VideoRecordEntity entity = new VideoRecordEntity();
                entity.setIsLike(info.optInt("isLike"));
                entity.setIsCollect(info.optInt("isCollect"));
                entity.setTitle(info.optString("dynamicName"));
                entity.setDuration(info.optLong("duration"));
                entity.setPlay(info.optString("play"));
                entity.setComment(info.optInt("comments"));
                entity.setCollect(info.optInt("collects"));
                entity.setShare(info.optInt("shares"));
                entity.setScreen_type(info.optInt("screenType"));
                entity.setId(info.optInt("belongId"));
                entity.setCover_url(info.optString("fileName"));
                entity.setTopic_id(info.optInt("topic_id"));
                entity.setTopic_name(info.optString("topic_name"));
                // The "user" value is read as a string and decoded into a PortUser with Gson, not
                // through the entity's fromJson.
                PortUser portUser = GsonUtil.getInstall().fromJson(info.optString("user"), PortUser.class);
                entity.setUser(portUser);
                // optInt gives 0 when belongId is missing or not a number, so entries without a
                // usable positive id are dropped. For example, belongId 0 or -3 is left out.
                if (entity.getId() > 0) {
                    entities.add(entity);
                }
            }
        }
        Collections.shuffle(entities);
        return entities;
    }


    /**
     * Reports failures with the string-and-code form of logicCallback, so these results carry only
     * a message. Flags with no case here (2, 5 and 9) get no callback from this method.
     */
    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        switch (flag) {
            case 1:
                // Flag 1 sends two callbacks for one error. The first has code 2 and the second
                // has code 32501, so a listener for either code still hears about it.
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                }
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32501);
                        break;
                    default:
                        // Only this default message includes the VolleyError type name. Every
                        // other default branch uses other_net_err.
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;
                }
                break;
            case 13:
                // Any error type gives code 36, the same code as an empty comment page from
                // onResponseJson.
                logicCallback(getContextString(R.string.other_net_err), 36);
                break;
            case 3:
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 24);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 24);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 24);
                        break;
                }
                break;
            case 6:
            // Follow (6) and unfollow (7) errors share code 15, and every error type gets the same
            // message.
            case 7:
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                }
                break;
            case 8:
                // Collect errors always give 17, the same code as a rejected collect response.
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                }
                break;
            case 10:
                // Flag 10 errors give 100, with a SERVER error using server_err and every other
                // type using other_net_err.
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 100);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 100);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 100);
                        break;
                }
                break;
            case 11:
                // deleteComment errors always give 32, even when etag == 1 would have chosen codes
                // 34/33.
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                }
                break;
            case 12:
                // sendShare errors always give 27, the reply failure code, even for a top-level
                // share.
                switch (error.getType()) {

                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                }
                break;
            // SERVER and NETWORK get their own messages for flag 14. Any other error type reports
            // the general network message. A NETWORK error is split by whether the device
            // currently has connectivity.
            case 14:
                switch (error.getType()) {
                    case SERVER:
                        // Code 37 is also what a rejected praise response gives, so the caller
                        // sees one failure code whether the server or the transport failed.
                        logicCallback(getContextString(R.string.server_err), 37);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable), 37);
                        }else {
                            logicCallback(getContextString(R.string.other_net_err), 37);
                        }
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 37);
                        break;
                }
                break;
        }
    }
}
