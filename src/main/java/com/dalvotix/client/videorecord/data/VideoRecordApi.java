/*
 * Issues the video-recording-area requests (detail, recommended lists, comments and replies, like
 * and collect status and actions, sharing, reporting, user attention) and turns each JSON response
 * into a LogicResult that is sent through logicCallback with an integer code. Every request
 * carries a key. Responses go either to a per-request anonymous listener or, for keys 1, 5 and 13,
 * to this class's own onResponseJson, which switches on that key. Most anonymous listeners forward
 * transport failures to the shared onErrorResponse, where the key picks the failure code, so
 * request keys and the case labels here must stay in step. The api-package class with the same
 * simple name is referenced by its full name to avoid the clash.
 */
package com.dalvotix.client.videorecord.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.request.FindApi;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.request.MvCommentRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.loadstate.ChatModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频录制数据请求
 */
public class VideoRecordApi extends BaseLogic implements JsonResponseListener {

    /**
     * Set when a detail request starts and read in that request's success path to log the elapsed
     * milliseconds. It is one field shared by every detail request made on this instance.
     */
    private long requestStartTime;

    public VideoRecordApi(String tag, LogicCallback callback) {
        super(tag, callback);
    }


    /**
     * 评论列表
     *
     * @param mvId
     * @param page
     */
    public void loadComments(int mvId, String page) {
        // Key 1 routes the response to case 1 of this class's onResponseJson (codes 8215 and 8217)
        // and failures to case 1 of onErrorResponse.
        MvRequest.getInstance().listComments(String.valueOf(mvId), page, 1, tag, this);
    }


    /**
     * mv回复评论列表
     *
     * @param mvId
     * @param commentId
     * @param page
     */
    public void loadCommentReplies(int mvId, String commentId, String page) {
        // Here key 13 sits in a different argument position than key 1 does in loadComments. The
        // response lands in case 13 of onResponseJson, which flattens comments and replies into
        // chat entities (codes 35 and 36).
        MvRequest.getInstance().listComments(String.valueOf(mvId), commentId, 13, page, this);
    }

    /**
     * 获取视频录制详情
     *
     * @param videoId
     */
    public void loadVideoDetail(final int videoId, final int arg) {
        requestStartTime = System.currentTimeMillis();
        // This anonymous listener handles both outcomes itself, so detail failures never reach the
        // shared onErrorResponse. Every callback it sends carries arg in arg1.
        com.dalvotix.client.videorecord.api.VideoRecordApi.getInstance().requestShootTogetherDetail(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                result.setArg1(arg);
                // A success with a data object yields code 4 only when mv_url is non-empty. A
                // missing data object gives 5, and an empty mv_url gives 22 with a fixed message.
                if (result.isSuccess()) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject == null) {
                        logicCallback(result, 5);
                        return;
                    }else {
                        VideoRecordDetailEntity videoRecordDetailEntity = VideoRecordDetailEntity.fromJson(jsonObject);
                        if (!TextUtils.isEmpty(videoRecordDetailEntity.getMv_url())) {
                            result.setReturnObject(videoRecordDetailEntity);
                            logicCallback(result, 4);
                        }else {
                            result.setMessage("该mv不存在或已被删除");
                            logicCallback(result, 22);
                        }
                    }
                    // Reached only when data was present, because the null-data branch returns
                    // early, so failed and empty responses are not timed.
                    KGLog.d(tag,"获取详情耗时："+(System.currentTimeMillis()-requestStartTime));
                } else {
                    // Return code 200037 maps to 22, the same code as an empty mv_url, so
                    // receivers handle both the same way. Any other failure gives 5.
                    if (result.getReturnCode() == 200037) {
                        logicCallback(result, 22);
                        return;
                    }
                    logicCallback(result, 5);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                LogicResult result = new LogicResult();
                result.setArg1(arg);
                // All three branches send code 5. The error type only selects the message, and
                // NETWORK and every other type share the other_net_err text.
                switch (error.getType()) {
                    case SERVER:
                        result.setMessage(getContextString(R.string.server_err));
                        logicCallback(result, 5);
                        break;
                    case NETWORK:
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 5);
                        break;
                    default:
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 5);
                        break;
                }
            }

        }, 2, videoId, tag);

    }

    /**
     * 获取视频录制区视频信息
     */
    public void loadVideoList(int page, int type, boolean showRecommentTag) {
        // Two requests go out at once, each with its own callback: key 3 with final argument 1,
        // and key 10 with final argument 2. They complete independently and in either order. Key 3
        // reports 23 or 24, and key 10 reports 99 or 100. The flag ends up in arg1 of both
        // results.
        com.dalvotix.client.videorecord.api.VideoRecordApi.getInstance().requestRecommendOfDay(new VideoRecordListCallback(showRecommentTag), 3, page, type, 1, tag);
        com.dalvotix.client.videorecord.api.VideoRecordApi.getInstance().requestRecommendOfDay(new VideoRecordListCallback(showRecommentTag), 10, page, type, 2, tag);
    }

    /**
     * 查询点赞状态
     *
     * @param id
     */
    public void queryLikeStatus(final int id) {
        // Key 6 selects the listener's case, and on failure it selects case 6 of onErrorResponse
        // (code 15). The user id is read through a new LoginManager on every call.
        LiveAudioApi.getInstance().requestLikeStatus(String.valueOf(id), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 6, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                switch (key) {
                    case 6:
                        // arg1 of 1 marks a like status, since handleCollectStatus sends the same
                        // success code 12 with arg1 of 0.
                        handleLikeStatus(json, 1, id);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                VideoRecordApi.this.onErrorResponse(error, key);
            }
        });
    }

    /**
     * 查询收藏状态
     *
     * @param id
     */
    public void queryCollectStatus(final int id) {
        // Key 7 leads to code 12 or 14 here and to code 15 on transport failure, the same codes as
        // the like-status query.
        LiveAudioApi.getInstance().requestCollectStatus(String.valueOf(id), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 7, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                switch (key) {
                    case 7:
                        // arg1 of 0 tells the receiver of code 12 that this is a collect status
                        // and not a like status.
                        handleCollectStatus(json, 0, id);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                VideoRecordApi.this.onErrorResponse(error, key);
            }
        });
    }

    /**
     * 收藏
     *
     * @param id
     * @param type 2:取消收藏 3:收藏
     */
    public void collectVideo(String id, final int type) {
        // Only key 8 is handled in the switch. Transport failures go to case 8 of onErrorResponse,
        // which reports 17, the same code as a server rejection.
        MvRequest.getInstance().operateCollect(id, type, 8, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                switch (key) {
                    case 8:
                        if (result.isSuccess()) {
                            result.setArg1(type);
                            // Only types 3 and 2 get a fixed message. Any other type still reports
                            // 16, with the parser's message and arg1 set to that type.
                            if (type == 3) {
                                result.setMessage("收藏成功");
                            } else if (type == 2) {
                                result.setMessage("取消收藏成功");
                            }
                            logicCallback(result, 16);
                        } else {
                            logicCallback(result, 17);
                        }
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                VideoRecordApi.this.onErrorResponse(error, key);
            }
        });
    }

    /**
     * 点赞
     *
     * @param id
     * @param type 1:点赞   2:取消点赞
     */
    public void likeVideo(String id, final int type) {
        // Key 14 transport failures reach case 14 of onErrorResponse, which reports 37.
        MvRequest.getInstance().operateLike(id, type, 14, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                // Unlike collectVideo, the key is not checked here. Success gives 38 with arg1 set
                // to type, and rejection gives 37.
                if (result.isSuccess()) {
                    result.setArg1(type);
                    if (type == 1) {
                        result.setMessage("点赞成功");
                    } else if (type == 2) {
                        result.setMessage("取消赞成功");
                    }
                    logicCallback(result, 38);
                } else {
                    logicCallback(result, 37);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                VideoRecordApi.this.onErrorResponse(error, key);
            }
        });
    }

    /**
     * 评论录制视频
     *
     * @param play_voice
     * @param comments
     * @param isReply
     */
    public void postComment(String play_voice, final Comments comments, int isReply) {
        // The same Comments object is changed and returned in every outcome. On success it takes
        // the server id from the top-level id field and state 2. On a rejection or a transport
        // error it gets state 3. Success sends 19, and both failure paths send 18. This listener
        // handles its own errors, so key 9 never reaches onErrorResponse.
        MvRequest.getInstance().operateComment(comments.getRootId(), play_voice, comments.getContent(), isReply, comments.getCommentId(), 9, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // optString yields an empty string when the response has no id field.
                    comments.setId(json.optString("id"));
                    comments.setState(2);
                    result.setReturnObject(comments);
                    logicCallback(result, 19);
                } else {
                    comments.setState(3);
                    result.setReturnObject(comments);
                    result.setMessage(result.getMessage());
                    logicCallback(result, 18);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                LogicResult result = new LogicResult();
                comments.setState(3);
                result.setReturnObject(comments);
                result.setMessage("发送失败,请检查你的网络环境");
                logicCallback(result, 18);
            }
        });
    }

    /**
     * 回复录制视频
     *
     * @param play_voice
     * @param replys
     */
    public void postReply(String play_voice, final Replys replys) {
        // Mirrors postComment, using the reply's commenter user id, comment id and own id. Codes
        // are 21 on success and 20 on either a rejection or a transport failure, and state 2 or 3
        // is set on the passed Replys the same way.
        MvRequest.getInstance().operateReplyComment(replys.getRootId(), play_voice, replys.getContent(), replys.getCommentUserId(), replys.getCommentId(),replys.getId(), 9, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // AppTaskManager.onReplySent runs only on a server success, before the reply
                    // object is updated.
                    AppTaskManager.onReplySent();
                    replys.setId(json.optString("id"));
                    replys.setState(2);
                    result.setReturnObject(replys);
                    logicCallback(result, 21);
                } else {
                    replys.setState(3);
                    result.setReturnObject(replys);
                    result.setMessage(result.getMessage());
                    logicCallback(result, 20);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                LogicResult result = new LogicResult();
                replys.setState(3);
                result.setReturnObject(replys);
                result.setMessage("发送失败,请检查你的网络环境");
                logicCallback(result, 20);
            }
        });
    }

    /**
     * 分享一起录制视频
     */
    public void shareVideo(final String id, final String replyId, final String commentId, final String tel) {
        // One listener serves both request variants, so it checks commentId again to pick the
        // codes. Errors from either variant reach case 12 of onErrorResponse and always report 27,
        // even for the comment variant, whose rejection code is 29.
        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (TextUtils.isEmpty(commentId)) {
                    if (result.isSuccess()) {
                        result.setReturnObject(replyId);
                        logicCallback(result, 30);
                    } else {
                        logicCallback(result, 29);
                    }
                } else {
                    if (result.isSuccess()) {
                        // replyId becomes the params' comments id and commentId becomes its reply
                        // id, crossing the argument names.
                        ReplyParams params = new ReplyParams("", "", -1);
                        params.setCommentsId(replyId, "");
                        params.setReplyId(commentId);
                        result.setReturnObject(params);
                        logicCallback(result, 28);
                    } else {
                        logicCallback(result, 27);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                handleError(error, key);
            }
        };

        // A null or empty commentId sends a comment with replyId in the comment-id position.
        // Otherwise a reply is sent with both replyId and commentId. Both variants use key 12 and
        // the literal "2" in the play_voice position.
        if (TextUtils.isEmpty(commentId)) {
            MvRequest.getInstance().operateComment(id, "2", "", UserApi.getUserId(), replyId, 12, tag, listener);
        } else {
            MvRequest.getInstance().operateReplyComment(id, "2", "", "", replyId, commentId, 12, tag, listener);
        }
    }

    public void submitVideo(String userId) {
        // Asks FindApi for attention data between the logged-in user and userId under key 5. The
        // response goes to case 5 of onResponseJson, which passes the raw data object on with code
        // 10.
        FindApi.getInstance().getUserAttention(this, String.valueOf(UserApi.getUserId()), userId, 5, tag);
    }

    /**
     * 举报
     *
     * @param commentsid
     * @param type
     */
    public void reportContent(String commentsid, final int type, final String content) {
        // Key 11. Type 1 reports 34 on success or 33 on rejection, and any other type reports 31
        // or 32, with content returned on success. Transport errors always give 32 through
        // onErrorResponse, whatever the type.
        MvRequest.getInstance().operateCommentLike(commentsid, type, content, 11, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int key) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    result.setReturnObject(content);
                    if (type == 1) {
                        logicCallback(result, 34);
                    } else {
                        logicCallback(result, 31);
                    }
                } else {
                    if (type == 1) {
                        logicCallback(result, 33);
                    } else {
                        logicCallback(result, 32);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int key) {
                handleError(error, key);
            }
        });
    }

    /**
     * Lets the anonymous listeners reach the outer onErrorResponse, which their own method of the
     * same name would otherwise shadow.
     */
    private void handleError(VolleyError error, int key) {
        VideoRecordApi.this.onErrorResponse(error, key);
    }

    /**
     * 视频录制区列表请求回调
     */
    private class VideoRecordListCallback implements JsonResponseListener {

        /**
         * Copied into arg1 of every list result as 1 or 0, so receivers can tell which flag value
         * the list was requested with.
         */
        private boolean useAltMode;

        public VideoRecordListCallback(boolean useAltMode) {
            this.useAltMode = useAltMode;
        }

        @Override
        public void onResponseJson(JSONObject json, int key) {
            LogicResult result = ResponseParser.getInstance().parse(json);
            result.setArg1(useAltMode ? 1 : 0);
            switch (key) {
                case 3:
                    if (result.isSuccess()) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<VideoRecordEntity> videoRecordEntity = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Key 3 entries are parsed with VideoRecordEntity.fromJson and are
                                // not filtered, unlike key 10. They are then shuffled, so the
                                // order differs from the server's on each load.
                                videoRecordEntity.add(VideoRecordEntity.fromJson(jsonArray.optJSONObject(i)));
                            }
                            Collections.shuffle(videoRecordEntity);
                            result.setReturnObject(videoRecordEntity);
                            logicCallback(result, 23);
                        } else {
                            logicCallback(result, 24);
                        }
                    } else {
                        logicCallback(result, 24);
                    }
                    break;
                case 10:
                    if (result.isSuccess()) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Key 10 goes through parseVideoRecords, which drops entries without a
                            // positive belongId and shuffles the rest.
                            ArrayList<VideoRecordEntity> videoRecordEntity = parseVideoRecords(jsonArray);
                            result.setReturnObject(videoRecordEntity);
                            logicCallback(result, 99);
                        } else {
                            logicCallback(result, 100);
                        }
                    } else {
                        logicCallback(result, 100);
                    }
                    break;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, int key) {
            // Failures for keys 3 and 10 end up as 24 and 100, the same codes sent for an
            // unsuccessful or empty response.
            VideoRecordApi.this.onErrorResponse(error, key);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int key) {
        // Handles the requests that were sent with this object as listener: key 1 (comment list),
        // 13 (comment replies) and 5 (user attention). Any other key produces no callback.
        LogicResult result = ResponseParser.getInstance().parse(json);
        switch (key) {
            case 1:
                if (result.isSuccess()) {
                    CommentEntity commentsReplyEntities = new CommentEntity();

                    JSONObject data = json.optJSONObject("data");

                    ArrayList<Comments> visitedArray = new ArrayList<>();

                    // A missing data object still yields a CommentEntity with two fresh empty
                    // lists, so a receiver of 8215 gets a list object for both normal and hot
                    // comments.
                    if (data != null) {
                        JSONArray consArray = data.optJSONArray("comments");
                        MvCommentRequest.parseComments(visitedArray, consArray);
                        commentsReplyEntities.setCommentses(visitedArray);
                    } else {
                        commentsReplyEntities.setCommentses(visitedArray);
                    }

                    ArrayList<Comments> hotComments = new ArrayList<>();

                    if (data != null) {
                        // Hot comments are read from hotList into a list of their own.
                        MvCommentRequest.parseComments(hotComments, data.optJSONArray("hotList"));

                        commentsReplyEntities.setHotComments(hotComments);
                    } else {
                        commentsReplyEntities.setHotComments(hotComments);
                    }
                    result.setReturnObject(commentsReplyEntities);

                    logicCallback(result, 8215);
                } else {

                    logicCallback(result, 8217);
                }
                break;
            case 13:
                if (result.isSuccess()) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    ArrayList<Comments> array = new ArrayList<>();
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.optJSONArray("comments");
                        MvCommentRequest.parseComments(array, jsonArray);
                        if (array.size() > 0) {
                            // Each comment is followed by its replies, e.g. comments A (replies a1
                            // and a2) and B become [A, a1, a2, B]. Both kinds are converted by
                            // ChatModule.toChatEntity into one Object list.
                            ArrayList<Object> chatEntities = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                Comments comments = array.get(i);
                                chatEntities.add(ChatModule.toChatEntity(comments));
                                if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                                    List<Replys> replys = comments.getReplys();
                                    for (Replys r : replys) {
                                        chatEntities.add(ChatModule.toChatEntity(r));
                                    }
                                }
                            }
                            // str1 holds the id of the last top-level comment in the parsed list,
                            // not of the last item in the flattened list.
                            result.setStr1(array.get(array.size() - 1).getId());
                            result.setReturnObject(chatEntities);
                            logicCallback(result, 35);
                        } else {
                            logicCallback(result, 36);
                        }
                    } else {
                        logicCallback(result, 36);
                    }
                }
                break;
            case 5:
                if (result.isSuccess()) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    // The data object is passed on unparsed, and it is null if the response has
                    // none.
                    result.setReturnObject(jsonObject);
                    logicCallback(result, 10);
                }
                break;
        }
    }


    /**
     * 处理点赞状态
     *
     * @param json
     * @param type
     * @param id
     */
    private void handleLikeStatus(JSONObject json, int type, int id) {
        // handleCollectStatus follows the same pattern. Success sends 12 with the caller's type in
        // arg1 and the item id in arg2, and rejection sends 14.
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            result.setArg1(type);
            result.setArg2(id);
            logicCallback(result, 12);
        } else {
            logicCallback(result, 14);
        }
    }

    /**
     * 处理收藏状态
     *
     * @param json
     * @param type
     * @param id
     */
    private void handleCollectStatus(JSONObject json, int type, int id) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            result.setArg1(type);
            result.setArg2(id);
            logicCallback(result, 12);
        } else {
            logicCallback(result, 14);
        }
    }

    /**
     * 解析视频录制视频列表
     *
     * @param data
     * @return
     */
    private ArrayList<VideoRecordEntity> parseVideoRecords(JSONArray data) {
        // Each entity is filled field by field with the opt getters, so missing fields become 0 or
        // empty strings and do not throw.
        ArrayList<VideoRecordEntity> videoRecordEntities = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.optJSONObject(i);
            if (jsonObject != null) {
                VideoRecordEntity videoRecordEntity = new VideoRecordEntity();
                videoRecordEntity.setIsLike(jsonObject.optInt("isLike"));
                videoRecordEntity.setIsCollect(jsonObject.optInt("isCollect"));
                videoRecordEntity.setTitle(jsonObject.optString("dynamicName"));
                videoRecordEntity.setDuration(jsonObject.optLong("duration"));
                videoRecordEntity.setPlay(jsonObject.optString("play"));
                videoRecordEntity.setComment(jsonObject.optInt("comments"));
                videoRecordEntity.setCollect(jsonObject.optInt("collects"));
                videoRecordEntity.setShare(jsonObject.optInt("shares"));
                videoRecordEntity.setScreen_type(jsonObject.optInt("screenType"));
                // The entity id comes from belongId. optInt gives 0 when it is missing or not
                // numeric, and the check below then drops the entry.
                videoRecordEntity.setId(jsonObject.optInt("belongId"));
                videoRecordEntity.setCover_url(jsonObject.optString("fileName"));
                videoRecordEntity.setTopic_id(jsonObject.optInt("topic_id"));
                videoRecordEntity.setTopic_name(jsonObject.optString("topic_name"));
                // optString returns a nested user object as its JSON text, which Gson then maps to
                // PortUser.
                videoRecordEntity.setUser(GsonUtil.getInstall().fromJson(jsonObject.optString("user"), PortUser.class));
                // Example: three objects with belongId 12, 0 and a missing belongId keep only the
                // first.
                if (videoRecordEntity.getId() > 0) {
                    videoRecordEntities.add(videoRecordEntity);
                }
            }
        }
        //打乱顺序
        Collections.shuffle(videoRecordEntities);
        return videoRecordEntities;
    }

    @Override
    public void onErrorResponse(VolleyError error, int key) {
        // The key names the request that failed and selects the failure code. In most cases the
        // default label falls into the NETWORK branch, so every type other than SERVER gets the
        // same message.
        switch (key) {
            case 1:
                // Key 1 sends two callbacks in a row: code 2 first, then 32501, each with a
                // message chosen by error type. In the second switch, types other than SERVER and
                // NETWORK get a message that names the type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    default:
                    case NETWORK:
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
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;

                }
                break;
            case 7:
            case 6:
                // Like-status (6) and collect-status (7) failures share code 15 and the
                // other_net_err message for every error type, including SERVER.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                }
                break;
            case 3:
                // List key 3 reports 24 either way. SERVER gets server_err, and any other type
                // gets other_net_err.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 24);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 24);
                        break;
                }
                break;
            case 10:
                // List key 10 reports 100, with the same choice of message as key 3.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 100);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 100);
                        break;
                }
                break;
            case 11:
                // Report failures send 32 with other_net_err for every error type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                }
                break;
            case 12:
                // Share failures send 27 whichever branch of shareVideo sent the request.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                }
                break;
            case 13:
                // Reply-list failures report 36 without looking at the error type.
                logicCallback(getContextString(R.string.other_net_err), 36);
                break;
            case 14://点赞
                // Any type other than SERVER gets the generic message. For NETWORK, connectivity is
                // checked to choose between the unavailable and generic messages.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 37);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 37);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 37);
                        }
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 37);
                        break;
                }
                break;
            case 8:
                // Collect failures send 17 with other_net_err for every error type, including
                // SERVER.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                    default:
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                }
                break;

        }
    }
}
