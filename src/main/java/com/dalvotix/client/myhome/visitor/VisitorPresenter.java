/*
 * Loads and updates the data behind a user's profile page: user info, works, follow state,
 * comments, sign-in data, gift wall, blacklist state and more. Results go to the LogicCallback
 * given at construction through logicCallback, with a LogicResult or message and an integer code
 * the page switches on. Most requests pass this object as listener with a case id, so
 * onResponseJson and onErrorResponse route by that id to a handler and pick the outcome code.
 * Requests that pass their own anonymous or inner listener never reach those two switches. User
 * info is fetched through a chain of privacy check, optional relation lookup and final request,
 * and the chosen visibility values are carried into handleUserInfo. Follow toggles are queued
 * under their own tag so they can be cancelled apart from the other requests.
 */
package com.dalvotix.client.myhome.visitor;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiPunChedEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskInfo;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskList;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonResponseListener2 itself, so any request made with this as listener delivers its
 * reply here, keyed by the case id given at the call. Request case ids and the codes passed to
 * logicCallback are separate number spaces: for example, request 1008 fans out into codes 10014,
 * 10048, 10079 and 1002.
 */
public class VisitorPresenter extends BaseLogic implements JsonResponseListener2 {
    /**
     * Counts user-info replies whose parsed user has no positive id. handleUserInfo sends the
     * retry code 230001 while the count is below three, incrementing each time. The values go 0 to
     * 1, 1 to 2 and 2 to 3, and any later such reply gets 33000 instead.
     */
    private int retryCount = 0;
    /**
     * Follow toggles are queued under this tag rather than the shared tag, so cancelAll(followTag)
     * in toggleFollow and onDestroy drops only pending follow changes and leaves other profile
     * requests running.
     */
    private String followTag = "followMember";
    /**
     * The tag and callback go to BaseLogic; the tag field passed to every request below and the
     * logicCallback methods come from there.
     */
    public VisitorPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 获取推荐用户
     */
    public void loadRecommendUsers(int opSount, int queryCount, int size) {
        // The reply reaches onResponseJson case 20001 and then handleRecommendUsers. Failures
        // reach onErrorResponse case 20001 and are reported as 20002 with the common error text.
        MyHomeApi.getInstance().getInterestedMusicians(this, opSount, queryCount, size, 20001, tag);
    }

    /**
     * Uses its own listener, so neither outcome goes through the main switches. isTodaySign is
     * carried as arg1 (1 for true, 2 for false) on the success path through handleSignStatus and
     * on the error path. The page can then tell which of its two sign checks answered, with code
     * 1027 or 1028.
     */
    public void loadSignStatus(int userId, boolean isTodaySign) {
        MyHomeApi.getInstance().getDokiSignStatus(userId, 1026, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int caseId) {
                handleSignStatus(resultObject, isTodaySign);
            }

            @Override
            public void onErrorResponse(VolleyError error, int caseId) {
                // A fresh LogicResult is built because no parsed result exists when the request
                // itself failed; only the message and arg1 are set.
                LogicResult result = new LogicResult();
                result.setMessage(getCommonErrString(error));
                result.setArg1(isTodaySign ? 1 : 2);
                logicCallback(result, 1028);
            }
        });
    }

    /**
     * Case 1008 leads to handleSummary, which splits one reply into four separate callbacks for
     * songs, DJ lists, albums and MVs. Network or server failures share the song-list error codes
     * in onErrorResponse.
     */
    public void loadSummary(int ownerId) {
        MyHomeApi.getInstance().getUserProduction(this, ownerId, 1008, tag);
    }

    /**
     * Case 1032 leads to handleJoinActives, which reports the parsed JoinActive list as 1033.
     */
    public void loadActives(int ownerId) {
        MyHomeApi.getInstance().getAllWorks(this, ownerId, 1032, tag);
    }

    /**
     * A viewer who is logged in and asks for their own positive id gets the info at once, handled
     * by onResponseJson case 1020 with hp 2 and sf true. Anyone else goes through
     * SpacePrivacyCallback first. viewerId stays -1 when not logged in, and when logged in it
     * holds whatever UserApi returns even if that is not positive. Example: viewer 7 opening 7
     * skips the check; viewer 7 opening 9, or a logged-out visitor, does not.
     */
    public void loadUserInfo(int userId) {
        Logger.debug("登录计时", "getUserInfo()请求:" + System.currentTimeMillis());
        // 用户隐私校验逻辑

        int viewerId = -1;

        if (MyApplication.getMyApplication().isLogin) {
            viewerId = UserApi.getUserId();
            if (viewerId > 0) {
                // Only this equality lets the request skip the privacy step; a non-positive viewer
                // id never matches here.
                if (viewerId == userId) {
                    // 自己给自己
                    MyHomeApi.getInstance().getUserInfo(this, userId, 1020, tag);
                    return;
                }
            }
        }

        //两步校验
        MyHomeApi.getInstance().getPrivacy(new SpacePrivacyCallback(viewerId, userId), viewerId, userId, 1, tag);

    }

    /**
     * The request is only made when ConfigManager.shouldShowIpRegion() allows it; otherwise no
     * callback follows. The reply arrives at case 16, where ip_region is copied into str1 and code
     * 16 is reported.
     */
    public void loadIpRegion(int target_user){
        if (ConfigManager.shouldShowIpRegion()) {
            MyHomeApi.getInstance().getLoginInfo(this, target_user, 16, tag);
        }
    }

    /**
     * Case 1014 leads to handleDokiInfo (1015 or 1016). Errors map to 40004 (no network), 40007
     * (other network error), 40006 (server) or 40008.
     */
    public void loadDokiInfo(int ownerId) {
        MyHomeApi.getInstance().getDokiInfo(this, ownerId, 1014, tag);
    }

    /**
     * 检查关注状态
     */
    public void loadFollowStatus(int viewerId, String targetId) {
        // Case 1021 reports the "follow" integer from data as the return object with code 100002.
        // That happens only when the reply succeeds and data has at least one field.
        MyHomeApi.getInstance().checkFollow(this, viewerId, targetId, 1021, tag);
    }

    /**
     * 关注\取消关注
     */
    public void toggleFollow(int viewerId, String targetId, String action) {
        // The earlier pending toggle is cancelled first, so once a new toggle starts, the reply to
        // the earlier one is not delivered and only the latest action's outcome reaches case 1022.
        KGLog.e("添加或取消关注");
        RequestQueueManager requestQueenManager = MyApplication
                .getRequestQueenManager();
        if (requestQueenManager != null)
            requestQueenManager.cancelAll(followTag);

        // The order is targetId then viewerId, the reverse of checkFollow. The reply is handled in
        // onResponseJson case 1022, and cancellation works because followTag, not tag, is given
        // here.
        MyHomeApi.getInstance().setFollowState(this, targetId, viewerId, action, 1022, followTag);
    }

    /**
     * 查询一级评论
     */
    public void loadComments(String userId, int type, String commentId, String createTime) {
        // Case 10041 turns data into Comments with parseComments. The codes are 10042 for a list,
        // 10046 when data is two characters or fewer (such as "[]" or "{}"), 10045 for a failed
        // status and 10043 on a parse error.
        MyHomeApi.getInstance().getComments(this, userId, type, commentId, createTime, 10041, tag);
    }

    /**
     * 加载歌单列表数据
     */
    public void loadDjSongLists(int userId, int page, int pageSize) {
        // Case 10047 parses data with parseDjSongLists and reports 10048 with the top-level count
        // as arg1. Data of two characters or fewer gives 10052 and a failed status gives 10051.
        MyHomeApi.getInstance().getBuyLogList(this, userId, page, pageSize, 10047, tag);
    }

    /**
     * 查询签到天数;若签到返回签到天数
     */
    public void loadStringData(String userId) {
        // Case 10053 passes the raw data string back as the return object with code 10054. It
        // gives 10058 when data is two characters or fewer, 10057 on failure and 10055 on a JSON
        // error.
        MyHomeApi.getInstance().checkSign(this, userId, 10053, tag);
    }


    /**
     * 查询签到天数;若签到返回签到天数
     */
    public void loadPunchDays(String userId) {
        // Case 10060 returns the raw data string with 10061 and first records reportPage6505(1)
        // for any successful reply. A failed reply whose message is a JSON object with "days" also
        // yields 10061, with that number as the return object.
        MyHomeApi.getInstance().signIn(this, userId, 10060, tag);
    }

    /**
     * 加载callBack
     */
    public void loadCallBack(String timestamp) {
        // The timestamp comes before the listener here. Case 9 decodes data into CallBackMode for
        // code 10, or reports 11 for a failed status or a request error.
        MyHomeApi.getInstance().getSignList(timestamp, this, 9, tag);
    }

    public void loadSongsByName(String name) {
        MyHomeApi.getInstance().addVisit(this, name, 10073, tag);
    }

    /**
     * Case 10068 builds a GiftWallFansParse. It reports 10067 when the fan list has entries, 10071
     * when it does not or data is absent, and 10072 for a failed status or request error.
     */
    public void loadGiftWall(int user_id, int type, int page) {
        MyHomeApi.getInstance().getRankList(this, user_id, type, page, 10068, tag);
    }

    /**
     * 发送一级评论
     */
    public void sendComment(final Sendable comments, String reference, final Comments content) {
        // Uses its own listener with codes 3 and 6, which are reported only to the callback. The
        // Comments object shown in the list is updated in place: state 2 and the server id on
        // success, state 3 on any failure. The page can therefore redraw it without a new fetch.
        NoticeApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int cid) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                // Set before the success check, so the failure callback 6 also carries the id
                // string, which is "" when the reply has no id.
                result.setReturnObject(resultObject.optString("id", ""));
                if (result.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    content.setId(resultObject.optString("id"));
                    content.setState(2);
                    logicCallback(result, 3);
                } else {
                    content.setState(3);
                    result.setMessage(result.getMessage());
                    logicCallback(result, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int cid) {
                content.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(comments.getCommentId());
                // Only NETWORK and SERVER map to string resources; any other type gives a message
                // built from the type name, so the callback always gets some text.
                switch (error.getType()) {
                    case NETWORK:
                        result.setMessage(getContextString(R.string.other_net_err));
                        break;
                    case SERVER:
                        result.setMessage(getContextString(R.string.server_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + error.getType());
                }
                logicCallback(result, 6);
            }
        }, 1, comments, reference, tag);
    }

    /**
     * 发送二级评论
     */
    public void sendReply(final Sendable replys, String reference, final Replys reply) {
        // Posts through the same createComment call as sendComment with type 1, but reports 7 and
        // 8. The Replys object gets state 2 and the server id on success, state 3 otherwise. On
        // both response and error the return object is the comment id of the target, which lets
        // the page find the thread it belongs to.
        NoticeApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject,int cid) {
                KGLog.d("ksdf", "请求完毕");
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                result.setReturnObject(replys.getCommentId());
                // The two branches do the same work except that the circle comment event is
                // reported only when the reply targets a Comments; replies to other Sendable types
                // skip it.
                if (replys instanceof Comments) {
                    if (result.isSuccess()) {
                        CircleEventReporter.reportCircleComment();
                        reply.setId(resultObject.optString("id"));
                        reply.setState(2);
                        logicCallback(result, 7);
                    } else {
                        reply.setState(3);
                        logicCallback(result, 8);
                    }
                } else {
                    if (result.isSuccess()) {
                        reply.setId(resultObject.optString("id"));
                        reply.setState(2);
                        logicCallback(result, 7);
                    } else {
                        reply.setState(3);
                        logicCallback(result, 8);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error,int cid) {
                // The state is set to 3 before the callback so the page already sees the failed
                // state when it handles code 8.
                reply.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(replys.getCommentId());
                switch (error.getType()) {
                    case NETWORK:
                        result.setMessage(getContextString(R.string.other_net_err));
                        break;
                    case SERVER:
                        result.setMessage(getContextString(R.string.server_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + error.getType());
                }
                logicCallback(result, 8);
            }
        }, 1, replys, reference, tag);
    }

    public void loadLeadEntity(int userId) {
        // The listener is the second argument here. Case 10009 decodes data into LeadEntity for
        // code 10010. A failed status or a Gson error gives 10011, and a request error gives 10011
        // with the common error text.
        MyHomeApi.getInstance().getMainSongUnion(userId, this, 10009, tag);
    }

    /**
     * 查询音乐风格匹配的用户相关数据
     */
    public void loadGenreMatches(final User user) {
        JsonResponseListener2 callback = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject,int cid) {
                // The user's own id is passed so that handleUserList leaves that user out of the
                // returned matches.
                handleUserList(user.getId(), resultObject);
            }

            @Override
            public void onErrorResponse(VolleyError error,int cid) {
                VisitorPresenter.this.onErrorResponse(error,cid);
            }
        };
        if (user != null && user.getMusicianSttleInfo() != null) {
            List<User.MusicianSttleInfo.NameCodeBean> nameCodeBeanList = user.getMusicianSttleInfo().getGenre();
            if (nameCodeBeanList == null || nameCodeBeanList.isEmpty()) {
                MyHomeApi.getInstance().getClassification("全部", 10012, tag, callback);
            } else {
                MyHomeApi.getInstance().getClassification(GsonUtil.getInstall().toJson(nameCodeBeanList), 10012, tag, callback);
            }
        }
    }

    /**
     * Each case parses the envelope with ResponseParser, mostly parseStandard, though cases 2 and
     * 12 use parseCode and 16 and 20001 use parseStatus. Each case then picks distinct codes for
     * success, empty data, failed status and parse errors. Codes 10058 and 10029 are shared by
     * more than one case.
     */
    @Override
    public void onResponseJson(JSONObject resultObject, int caseId) {
        switch (caseId) {
            // arg1 is 1 only when the envelope succeeds and data.status equals 1; every other
            // outcome gives 0. Code 10070 is sent in every case, so the receiver always gets an
            // answer. Example: {"data":{"status":1}} with a good code gives arg1 1, and a missing
            // data gives 0.
            case 2: {
                LogicResult result = ResponseParser.getInstance().parseCode(resultObject);
                if (result.isSuccess()) {
                    JSONObject data = resultObject.optJSONObject("data");
                    if (data != null && data.optInt("status") == 1) {
                        result.setArg1(1);
                    } else {
                        result.setArg1(0);
                    }
                } else {
                    result.setArg1(0);
                }
                logicCallback(result, 10070);
                break;
            }
            // The envelope is not checked; living and roomId are read from the top level, with
            // optInt giving 0 when they are absent, and always reported as code 5.
            case 4: {
                LogicResult result = new LogicResult();
                result.setArg1(resultObject.optInt("living"));
                result.setArg2(resultObject.optInt("roomId"));
                logicCallback(result, 5);
                break;
            }
            // The data string is decoded straight into CallBackMode with Gson; code 10 carries the
            // object and 11 the failed result.
            case 9: {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if (result.isSuccess()) {
                    result.setReturnObject(GsonUtil.getInstall().fromJson(resultObject.optString("data"), CallBackMode.class));
                    logicCallback(result, 10);
                } else {
                    logicCallback(result, 11);
                }
                break;
            }
            // parseMvList always returns a list, so on success the list is either reported as 1004
            // when empty or as 1002 with the list; a failed status is 1003.
            case 1001: {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if (result.isSuccess()) {
                    List<MVEntity> list = parseMvList(resultObject.optJSONObject("data"));
                    if (list != null && list.size() == 0) {
                        logicCallback(result, 1004);
                    } else {
                        result.setReturnObject(list);
                        logicCallback(result, 1002);
                    }
                } else {
                    logicCallback(result, 1003);
                }
                break;
            }
            case 12:
                // 查询增加次卡点歌数量
                handleRecommendCar(resultObject);
                break;
            case 20001:
                handleRecommendUsers(resultObject);
                break;
            // handleSummary sends up to four callbacks for one reply, so the page may receive
            // several codes for a single request.
            case 1008:
                handleSummary(resultObject);
                break;
            case 1011:
                handleTaskList(resultObject);
                break;
            case 1014:
                handleDokiInfo(resultObject);
                break;
            case 1017:
                handlePunched(resultObject);
                break;
            // Only replies to requests sent with this as listener arrive here: the own-page
            // request and the fallback paths in SpacePrivacyCallback. These always use full
            // visibility, hp 2 and sf true.
            case 1020:
                handleUserInfo(resultObject, 2, true);
                break;
            // getJSONObject and getInt throw when data or follow is missing; the exception is
            // caught and printed with no callback. Data with no fields also returns without a
            // callback, and so does a failed status.
            case 1021:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        JSONObject data = resultObject.getJSONObject("data");
                        if (data.length() == 0)
                            return;
                        result.setReturnObject(data.getInt("follow"));
                        logicCallback(result, 100002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // On a failed status the result goes out as 1000022. A missing or non-object data
            // throws into the catch, which reports the server error text with 1000022. Data with
            // no fields returns with no callback at all.
            case 1022:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        JSONObject data = resultObject.getJSONObject("data");
                        if (data.length() == 0)
                            return;

                        // isNull is true for both an absent key and a JSON null, so these flags
                        // treat the two cases the same.
                        boolean useridMissing = data.isNull("userid");
                        boolean followMissing = data.isNull("follow");

                        String userId = data.optString("userid");
                        int follow = data.optInt("follow");
                        // The return object is 1 only when both userid and follow are present.
                        // Only then is BackgroundSerivce started with the user id; every other
                        // shape returns 0. Example: {"userid":"55","follow":1} starts the service
                        // for "55" and returns 1, and {"userid":"55"} returns 0.
                        if (!followMissing && !useridMissing) {
                            BackgroundSerivce.startAddUser(MyApplication.getContext(), userId);
                            result.setReturnObject(1);
                        } else if (!useridMissing) {
                            result.setReturnObject(0);
                        } else {
                            result.setReturnObject(0);
                        }
                        logicCallback(result, 1000021);
                    } else {
                        logicCallback(result, 1000022);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 1000022);
                }
                break;
            case 1023:
                handleFansTop(resultObject);
                break;
            case 1029:
                handleSignEntity(resultObject);
                break;
            case 1032:
                handleJoinActives(resultObject);
                break;
            case 1035:
                handleShareReward(resultObject);
                break;
            case 1038:
                handleShareEntity(resultObject);
                break;
            case 10009:
                handleLeadEntity(resultObject);
                break;
            // Data of two characters or fewer means an empty array or object and gives 10030 with
            // only the message. Longer data is parsed by parseSongs and reported as 10026, with
            // the top-level count as arg1. A JSON error gives 10031.
            case 10023:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result.getMessage(), 10030);
                        } else {
                            ArrayList<Song> data = parseSongs(resultObject.getString("data"));
                            result.setReturnObject(data);
                            result.setArg1(resultObject.optInt("count"));
                            logicCallback(result, 10026);
                        }
                    } else {
                        logicCallback(result, 10029);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                }
                break;
            case 10041:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result.getMessage(), 10046);
                        } else {
                            // parseComments expects an array of objects each holding a "comments"
                            // array, so a data string with another shape ends in the catch below
                            // and code 10043.
                            ArrayList<Comments> data = parseComments(resultObject.getString("data"));
                            result.setReturnObject(data);
                            logicCallback(result, 10042);
                        }
                    } else {
                        logicCallback(result, 10045);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10043);

                }
                break;
            case 10047:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result.getMessage(), 10052);
                        } else {
                            ArrayList<DJSongList> data = parseDjSongLists(resultObject.getString("data"));
                            result.setReturnObject(data);
                            result.setArg1(resultObject.optInt("count"));
                            logicCallback(result, 10048);
                        }
                    } else {
                        logicCallback(result, 10051);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10049);

                }
                break;

            case 10053:
                try {
                    // Unlike the other list cases the data is not parsed; the page receives the
                    // JSON text itself as the return object.
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        String data = resultObject.getString("data");
                        if (data.length() <= 2) {
                            logicCallback(result.getMessage(), 10058);
                        } else {
                            //将结果返回
                            result.setReturnObject(data);
                            logicCallback(result, 10054);
                        }
                    } else {
                        logicCallback(result, 10057);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10055);
                }
                break;

            case 10060:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result.isSuccess()) {
                        // This stat is recorded as soon as the envelope succeeds, before the data
                        // length is checked, so even the 10058 path counts as 1.
                        VisitorPageStats.reportPage6505(1);
                        String data = resultObject.getString("data");
                        if (data.length() <= 2) {
                            logicCallback(result.getMessage(), 10058);
                        } else {
                            //将结果返回
                            result.setReturnObject(data);
                            logicCallback(result, 10061);
                        }
                    } else {
                        // For a failed status the message itself may be a JSON object with "days".
                        // It is parsed only when the message is longer than two characters, and
                        // then reported as 10061 like a success. Example: message {"days":5} gives
                        // return object 5. A message that is not JSON or lacks days throws into
                        // the catch, which records reportPage6505(2) and sends 10062.
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            String message = result.getMessage();

                            if (message.length() > 2) {
                                JSONObject resultData = new JSONObject(message);
                                //将结果返回
                                result.setReturnObject(resultData.getInt("days"));
                                logicCallback(result, 10061);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VisitorPageStats.reportPage6505(2);
                    logicCallback(getContextString(R.string.server_err), 10062);
                }
                break;

            case 10068:
                // This case declares result without braces, so the name belongs to the whole
                // switch block, and later cases use result2 and result3 to avoid a clash.
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if (result.isSuccess()) {
                    if (!resultObject.isNull("data")) {
                        JSONObject dataJsonObj = resultObject.optJSONObject("data");
                        if (dataJsonObj != null) {
                            GiftWallFansParse parse = new GiftWallFansParse();
                            // The viewer's own entry is read with opt defaults for every field, so
                            // absent fields become 0, 0.0 or "". The list items below set a field
                            // only when it is non-null, which leaves the GiftWallFans defaults in
                            // place.
                            if (!dataJsonObj.isNull("user")) {
                                JSONObject user = dataJsonObj.optJSONObject("user");
                                if (user != null) {
                                    GiftWallFans giftWallFans = new GiftWallFans();
                                    giftWallFans.setUid(user.optInt("uid"));
                                    giftWallFans.setNickName(user.optString("nickname"));
                                    giftWallFans.setImg(user.optString("img"));
                                    giftWallFans.setRank(user.optInt("rank"));
                                    giftWallFans.setGd_sum(user.optDouble("gd_sum"));
                                    giftWallFans.setDd_sum(user.optDouble("dd_sum"));
                                    giftWallFans.setBigV(user.optInt("Bigv"));
                                    parse.setUser(giftWallFans);
                                }
                            }
                            // The totals are copied only when present, so absent keys keep the
                            // initial values of GiftWallFansParse.
                            if (!dataJsonObj.isNull("gd_sum")) {
                                parse.gd_sum = dataJsonObj.optDouble("gd_sum");
                            }

                            if (!dataJsonObj.isNull("dd_sum")) {
                                parse.dd_sum = dataJsonObj.optDouble("dd_sum");
                            }

                            if (!dataJsonObj.isNull("sum")) {
                                parse.sum = dataJsonObj.optInt("sum");
                            }

                            JSONArray json_array = dataJsonObj.optJSONArray("list");
                            // This branch reports 10067 and leaves the switch through the inner
                            // break; without it, the 10071 callback below would also fire for the
                            // same reply.
                            if (json_array != null && json_array.length() > 0) {
                                ArrayList<GiftWallFans> giftWallFanses = new ArrayList<>();
                                for (int k = 0; k < json_array.length(); k++) {
                                    JSONObject rootObj = json_array.optJSONObject(k);
                                    GiftWallFans gift = new GiftWallFans();

                                    if (!rootObj.isNull("uid")) {
                                        gift.setUid(rootObj.optInt("uid"));
                                    }
                                    if (!rootObj.isNull("img")) {
                                        gift.setImg(rootObj.optString("img"));
                                    }
                                    if (!rootObj.isNull("rank")) {
                                        gift.setRank(rootObj.optInt("rank"));
                                    }
                                    if (!rootObj.isNull("nickname")) {
                                        gift.setNickName(rootObj.optString("nickname"));
                                    }
                                    if (!rootObj.isNull("dd_sum")) {
                                        gift.setDd_sum(rootObj.optDouble("dd_sum"));
                                    }
                                    if (!rootObj.isNull("Bigv")) {
                                        gift.setBigV(rootObj.optInt("Bigv"));
                                    }

                                    if (!rootObj.isNull("gd_sum")) {
                                        gift.setGd_sum(rootObj.optDouble("gd_sum"));
                                    }
                                    giftWallFanses.add(gift);
                                }
                                parse.setGiftWallFanses(giftWallFanses);
                                result.setReturnObject(parse);
                                logicCallback(result, 10067);
                                break;
                            }
                            // Reached when the list is missing or empty. The parse object,
                            // possibly holding the user and totals, is still returned, with 10071.
                            result.setReturnObject(parse);
                            logicCallback(result, 10071);
                        } else {
                            logicCallback(result.getMessage(), 10071);
                        }
                    } else {
                        logicCallback(result.getMessage(), 10071);
                    }
                } else {
                    // A failed status reports the server error text rather than the message from
                    // the envelope.
                    logicCallback(getContextString(R.string.server_err), 10072);
                }
                break;

            // Same song-list flow as case 10023, but with codes 10072 for a list and 10075 for
            // empty data; a failed status or JSON error reuses 10029 and 10031.
            case 10069:


                try {
                    LogicResult result2 = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result2.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result2.getMessage(), 10075);
                        } else {
                            ArrayList<Song> data = parseSongs(resultObject.getString("data"));
                            result2.setReturnObject(data);
                            result2.setArg1(resultObject.optInt("count"));
                            logicCallback(result2, 10072);
                        }
                    } else {
                        logicCallback(result2, 10029);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                }
                break;

            // Same song-list flow; codes are 10074 for a list and 10077 for empty data, with 10029
            // and 10031 as in 10023.
            case 10071:


                try {
                    LogicResult result2 = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result2.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result2.getMessage(), 10077);
                        } else {
                            ArrayList<Song> data = parseSongs(resultObject.getString("data"));
                            result2.setReturnObject(data);
                            result2.setArg1(resultObject.optInt("count"));
                            logicCallback(result2, 10074);
                        }
                    } else {
                        logicCallback(result2, 10029);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                }
                break;

            // Same song-list flow; codes are 10073 for a list and 10076 for empty data, with 10029
            // and 10031 as in 10023.
            case 10079:


                try {
                    LogicResult result2 = ResponseParser.getInstance().parseStandard(resultObject);
                    if (result2.isSuccess()) {
                        if (resultObject.getString("data").length() <= 2) {
                            logicCallback(result2.getMessage(), 10076);
                        } else {
                            ArrayList<Song> data = parseSongs(resultObject.getString("data"));
                            result2.setReturnObject(data);
                            result2.setArg1(resultObject.optInt("count"));
                            logicCallback(result2, 10073);
                        }
                    } else {
                        logicCallback(result2, 10029);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                }
                break;

            // Code 16 is sent in every case; str1 holds ip_region only when the status succeeds
            // and data is an object, and stays unset otherwise.
            case 16:
                LogicResult result3 = ResponseParser.getInstance().parseStatus(resultObject);
                JSONObject data = resultObject.optJSONObject("data");
                if (result3.isSuccess() && data != null) {
                    // let's parse this last login location now
                    result3.setStr1(data.optString("ip_region"));
                }
                logicCallback(result3, 16);
                break;
        }
    }

    /**
     * hpState and sfState come from whichever path chose the visibility and are stored on the
     * parsed User as hp and sf, so the page reads them from the user, not from the result. Codes:
     * 100001 with the user, 33002 for empty data, 33003 for a failed status, 33000 for a JSON
     * error or when retries run out.
     */
    private void handleUserInfo(JSONObject resultObject, int hpState, boolean sfState) {
        try {
            LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
            if (result.isSuccess()) {
                JSONObject data = resultObject.getJSONObject("data");
                if (data.length() == 0) {
                    logicCallback(result.getMessage(), 33002);
                } else {
                    User user = SongParser.parseUser(data);
                    user.setSf(sfState);
                    user.setHp(hpState);
                    // A parsed user without a positive id counts as unusable; the result is sent
                    // as 230001 so the page can ask again, until retryCount reaches three.
                    if (user.getId() > 0) {
                        result.setReturnObject(user);
                        logicCallback(result, 100001);
                    } else {
                        if (retryCount < 3) {
                            retryCount++;
                            logicCallback(result, 230001);
                        } else {
                            logicCallback(getContextString(R.string.server_err), 33000);
                        }

                    }

                }
            } else {
                logicCallback(result, 33003);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 33000);
        }
    }

    /**
     * Any exception from Gson is caught and reported as 10011 with a fixed parse-error message,
     * the same code used for a failed status.
     */
    private void handleLeadEntity(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            try {
                result.setReturnObject(GsonUtil.getInstall().fromJson(resultObject.optString("data", ""), LeadEntity.class));
                logicCallback(result, 10010);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback("数据解析异常", 10011);
            }
        } else {
            logicCallback(result, 10011);
        }
    }

    /**
     * Data.list is read as a string and parsed again as a JSON array. Each entry becomes a User
     * from userid, nick_name, img, rq, sv, fans and is_follow. Only a non-empty result after
     * filtering gives 10012; an empty list, all entries filtered, a failed status or a JSON error
     * all end in 10013. Example: ids [5, 9] with visitorId 5 give one user, id 9.
     */
    private void handleUserList(int visitorId, JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            try {
                JSONObject data = resultObject.optJSONObject("data");
                String list = data.optString("list");
                if (!TextUtils.isEmpty(list)) {
                    List<User> users = new ArrayList<>();
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        User user = new User();
                        JSONObject obj = array.optJSONObject(i);
                        user.setId(obj.optInt("userid"));
                        // The viewing user is skipped before the other fields are read, so they
                        // never appear among their own matches.
                        if (visitorId == user.getId()) {
                            continue;
                        }
                        user.setName(obj.optString("nick_name"));
                        user.setPhoto(obj.optString("img"));
                        user.setRq(obj.optLong("rq"));
                        user.setBigv(obj.optInt("sv"));
                        user.setTotalFans(obj.optInt("fans"));
                        user.setIsFollow(obj.optInt("is_follow"));
                        users.add(user);
                    }
                    if (users.size() > 0) {
                        result.setReturnObject(users);
                        logicCallback(result, 10012);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logicCallback(result, 10013);
    }

    public void release() {
    }


    /**
     * Decodes data into DokiShareEntity for 1039; a Gson error or a failed status is reported as
     * 1040.
     */
    private void handleShareEntity(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            try {
                result.setReturnObject(GsonUtil.getInstall().fromJson(resultObject.optString("data", ""), DokiShareEntity.class));
                logicCallback(result, 1039);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback("数据解析异常", 1040);
            }
        } else {
            logicCallback(result, 1040);
        }
    }

    /**
     * Decodes data into DokiShareRewardEntity for 1036; a Gson error or a failed status is
     * reported as 1037.
     */
    private void handleShareReward(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            try {
                result.setReturnObject(GsonUtil.getInstall().fromJson(resultObject.optString("data", ""), DokiShareRewardEntity.class));
                logicCallback(result, 1036);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback("数据解析异常", 1037);
            }
        } else {
            logicCallback(result, 1037);
        }
    }

    /**
     * On success each array element is decoded with Gson and the list is sent as 1033; a missing
     * or empty array gives an empty list rather than a separate code.
     */
    private void handleJoinActives(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            JSONArray array = resultObject.optJSONArray("data");
            List<JoinActive> list = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(GsonUtil.getInstall().fromJson(array.optString(i), JoinActive.class));
                }
            }
            result.setReturnObject(list);
            logicCallback(result, 1033);
        }
    }

    /**
     * Code 1030 needs both a good status and a non-empty data string; every other outcome,
     * including success with no data, falls through to 1031.
     */
    private void handleSignEntity(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            String data = resultObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                result.setReturnObject(GsonUtil.getInstall().fromJson(data, DokiSignEntity.class));
                logicCallback(result, 1030);
                return;
            }
        }
        logicCallback(result, 1031);
    }

    /**
     * arg1 is set before the status check so both the 1027 and the 1028 callbacks say which sign
     * check they answer.
     */
    private void handleSignStatus(JSONObject resultObject, boolean isTodaySign) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        result.setArg1(isTodaySign ? 1 : 2);
        if (result.isSuccess()) {
            String data = resultObject.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                result.setReturnObject(GsonUtil.getInstall().fromJson(data, DokiSignStatus.class));
                logicCallback(result, 1027);
            }
        } else {
            logicCallback(result, 1028);
        }
    }

    /**
     * A missing data defaults to "[]", so success always yields a list, possibly empty. The
     * TypeToken supplies the generic ArrayList type that Gson needs to build DokiFansTopTenEntity
     * items.
     */
    private void handleFansTop(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            result.setReturnObject(GsonUtil.getInstall().fromJson(resultObject.optString("data", "[]"), new TypeToken<ArrayList<DokiFansTopTenEntity>>() {
            }.getType()));
            logicCallback(result, 1024);
        } else {
            logicCallback(result, 1025);
        }
    }

    /**
     * An entity is returned on every success; need and y_num default to "0" when data or the keys
     * are absent, so the page never gets null for either field.
     */
    private void handlePunched(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            JSONObject data = resultObject.optJSONObject("data");
            DokiPunChedEntity entity = new DokiPunChedEntity();
            if (data != null) {
                entity.setNeed(data.optString("need", "0"));
                entity.setY_num(data.optString("y_num", "0"));
            }
            result.setReturnObject(entity);
            logicCallback(result, 1018);
        } else
            logicCallback(result, 1019);
    }

    /**
     * optString gives "" for a missing key, so the length test sends 1016 for absent data as well
     * as for a failed status.
     */
    private void handleDokiInfo(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            String data = resultObject.optString("data");
            if (data != null && data.length() > 0) {
                result.setReturnObject(GsonUtil.getInstall().fromJson(data, DokiInfoEntity.class));
                logicCallback(result, 1015);
            } else
                logicCallback(result, 1016);
        } else
            logicCallback(result, 1016);
    }

    /**
     * Each list's rule, when non-empty, is copied onto every DokiTaskInfo in its data, so single
     * task items carry the rule of their group. A missing or empty array is reported as 1013, like
     * a failed status.
     */
    private void handleTaskList(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            JSONArray array = resultObject.optJSONArray("data");
            if (array != null && array.length() > 0) {
                List<DokiTaskList> list = new ArrayList<>();
                String jsonString;
                for (int i = 0; i < array.length(); i++) {
                    jsonString = array.optString(i);
                    DokiTaskList dokiTaskList = GsonUtil.getInstall().fromJson(jsonString, DokiTaskList.class);
                    if (!TextUtils.isEmpty(dokiTaskList.getRule())) {
                        List<DokiTaskInfo> data = dokiTaskList.getData();
                        if (data != null)
                            for (int j = 0; j < data.size(); j++) {
                                data.get(j).setRule(dokiTaskList.getRule());
                            }
                    }
                    list.add(dokiTaskList);
                }
                result.setReturnObject(list);
                logicCallback(result, 1012);
            } else
                logicCallback(result, 1013);
        } else
            logicCallback(result, 1013);
    }

    /**
     * The four lists are dispatched in a fixed order, each missing key defaulting to "[]" and each
     * count to 0. Example: a reply without hotSongs sends code 15 with an empty message before the
     * DJ-list, album and MV callbacks. A failed status sends only 1010.
     */
    private void handleSummary(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
        if (result.isSuccess()) {
            JSONObject data = resultObject.optJSONObject("data");
            if (data != null) {
                String songs = data.optString("hotSongs", "[]");
                handleSongList(songs);
                String djLists = data.optString("songList", "[]");

                int count = data.optInt("songListCount", 0);
                handleDjLists(djLists, count);

                String albums = data.optString("albumList", "[]");
                count = data.optInt("albumListCount", 0);
                handleAlbums(albums, count);

                String mvList = data.optString("videoList", "[]");
                count = data.optInt("videoListCount", 0);
                handleMvList(mvList, count);

            }
        } else {
            logicCallback(result, 1010);
        }
    }

    /**
     * Uses parseStatus rather than parseStandard. Success with items reuses 20001 as the callback
     * code; an empty or missing array gives 20003 and a failed status 20002.
     */
    private void handleRecommendUsers(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseStatus(resultObject);
        if (result.isSuccess()) {
            JSONArray array = resultObject.optJSONArray("data");
            if (array != null && array.length() > 0) {
                List<FcousRecUser> userList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    userList.add(GsonUtil.getInstall().fromJson(array.optString(i), FcousRecUser.class));
                }
                result.setReturnObject(userList);
                logicCallback(result, 20001);
            } else
                logicCallback(result, 20003);
        } else {
            logicCallback(result, 20002);
        }
    }

    /**
     * Strings of two characters or fewer, such as "[]", are treated as empty and give 1004 with an
     * empty message. A parsed list with no items also gives 1004, and a list with items gives 1002
     * with the count as arg1. A parse error gives 10031.
     */
    private void handleMvList(String mvsStr, int count) {
        if (mvsStr.length() <= 2) {
            logicCallback("", 1004);
        } else {
            LogicResult result = new LogicResult();
            try {
                List<MVEntity> data = parseMvs(mvsStr);
                if (data != null && data.size() == 0) {
                    //没有数据
                    logicCallback(result, 1004);
                } else {
                    result.setReturnObject(data);
                    result.setArg1(count);
                    logicCallback(result, 1002);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 10031);
            }
        }
    }

    /**
     * Two characters or fewer gives 10081 with an empty message; otherwise the albums go out as
     * 10079 with the count as arg1, and a parse error gives 10031.
     */
    private void handleAlbums(String albumsStr, int count) {
        LogicResult result = new LogicResult();
        if (albumsStr.length() <= 2) {
            logicCallback("", 10081);
        } else {
            try {
                ArrayList<AlbumInfo> data = parseAlbums(albumsStr);
                result.setReturnObject(data);
                result.setArg1(count);
                logicCallback(result, 10079);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 10031);
            }
        }
    }

    /**
     * Empty input gives 10052 with a fixed "no data" message set on the result; a list gives 10048
     * with the count. These are the same codes the separate DJ-list request case 10047 uses.
     */
    private void handleDjLists(String djListStr, int count) {
        LogicResult result = new LogicResult();
        if (djListStr.length() <= 2) {
            result.setMessage("暂无数据");
            logicCallback(result, 10052);
        } else {
            try {
                ArrayList<DJSongList> data = parseDjSongLists(djListStr);
                result.setReturnObject(data);
                result.setArg1(count);
                logicCallback(result, 10048);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 10031);
            }
        }
    }

    /**
     * Code 15 is used both for empty input and for a parse error, so the page cannot tell them
     * apart by code alone; a list gives 10014.
     */
    private void handleSongList(String songStr) {
        LogicResult result = new LogicResult();
        if (songStr.length() <= 2) {
            logicCallback("", 15);
        } else {
            try {
                ArrayList<Song> data = parseSongs(songStr);
                result.setReturnObject(data);
                logicCallback(result, 10014);
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 15);
            }
        }
    }

    /**
     * Reads an object whose "list" holds the items, and returns an empty list when the object or
     * its list is missing.
     */
    private ArrayList<MVEntity> parseMvList(JSONObject mvsData) {
        ArrayList<MVEntity> list = new ArrayList<>();
        if (mvsData != null) {
            JSONArray array = mvsData.optJSONArray("list");
            if (array != null && array.length() > 0) {
                MVEntity mv;
                for (int i = 0; i < array.length(); i++) {
                    mv = GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                    list.add(mv);
                }
            }
        }
        return list;
    }

    /**
     * Unlike parseMvList, this takes the array text itself and throws JSONException when it is not
     * a JSON array.
     */
    private ArrayList<MVEntity> parseMvs(String mvsStr) throws JSONException {
        ArrayList<MVEntity> list = new ArrayList<>();
        MVEntity mv;
        JSONArray array = new JSONArray(mvsStr);
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                mv = GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                list.add(mv);
            }
        }
        return list;
    }

    /**
     * Uses parseCode; on success the entity is sent as 13 even without "unused", in which case
     * number and endTime keep their defaults. A failed code gives 14.
     */
    private void handleRecommendCar(JSONObject resultObject) {
        LogicResult result = ResponseParser.getInstance().parseCode(resultObject);
        if (result.isSuccess()) {
            JSONObject data = resultObject.optJSONObject("data");
            if (data == null) return;
            JSONObject unused = data.optJSONObject("unused");
            RecommendCarEntity entity = new RecommendCarEntity();
            if (unused != null) {
                // parse entity data
                entity.setNumber(unused.optInt("number"));
                // endTime is read as a long and multiplied by 1000 in long arithmetic, so 1500
                // becomes 1500000 without int overflow.
                entity.setEndTime(unused.optLong("endTime") * 1000);
            }
            result.setReturnObject(entity);
            logicCallback(result, 13);
        } else {
            logicCallback(result, 14);
        }
    }

    /**
     * Maps request failures to codes by case id. For NETWORK errors ToolUtils.checkNetwork is
     * asked whether the device has any connection, to choose between the "network unavailable" and
     * the generic network message. Error types a case does not list produce no callback.
     */
    @Override
    public void onErrorResponse(VolleyError error, int caseId) {
        switch (caseId) {
            // An UNKNOW error is passed over without any callback for case 9.
            case 9:
                switch (error.getType()) {
                    case UNKNOW:
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 11);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 11);
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 11);
                        break;
                }
                break;
            case 20001:
                logicCallback(getCommonErrString(error), 20002);
                break;
            // The inner callbacks forward their errors here under 1020, so every step of the
            // user-info chain shares these codes. With no network, arg1 is set to 1 on an explicit
            // failed result so the page can show its offline state.
            case 1020:
                switch (error.getType()) {
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            LogicResult result = new LogicResult();
                            result.setMessage(getContextString(R.string.http_net_unavailable));
                            result.setSuccess(false);
                            result.setArg1(1);
                            logicCallback(result, 33001);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 33001);
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 33000);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 33001);
                        break;
                }
                // no break: the 1001 codes are reported as well
            case 1001:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1005);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1006);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 1007);
                        break;
                }
                break;
            // These request ids share one set of codes: 10031 for a server error, 10028 with no
            // network and 10051 for other network errors.
            case 1008:
            case 10014:
            case 10023:
            case 10069:
            case 10071:
            case 10078:
            case 10079:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10031);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10028);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 10051);
                        break;
                }
                break;

            // The 1011 and 1023 requests share codes 40003, 40005 and 40008; only NETWORK checks
            // the connection.
            case 1011:
            case 1023:
                switch (error.getType()) {
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 40003);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 40008);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 40005);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 40008);
                        break;
                }
                break;
            case 1014:
                switch (error.getType()) {
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 40004);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 40007);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 40006);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 40008);
                        break;
                }
                break;

            // Every error type gives the same server error text with 40002.
            case 1017:
            case 1026:
            case 1029:
                logicCallback(getContextString(R.string.server_err), 40002);
                break;
            case 1035:
                logicCallback(getContextString(R.string.server_err), 1037);
                break;
            case 1038:
                logicCallback(getContextString(R.string.server_err), 1040);
                break;
            // getCommonErrString turns the error into one message for these cases without looking
            // at its type here.
            case 10009:
                logicCallback(getCommonErrString(error), 10011);
                break;
            case 10012:
                logicCallback(getCommonErrString(error), 10013);
                break;
            // Both NETWORK branches send the same code, 10044, and differ only in the message
            // text.
            case 10041:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10043);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10044);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 10044);
                        break;
                }
                break;
            case 10047:

                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10049);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10050);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 10050);
                        break;
                }
                // no break: continues with the 10053 handling

            case 10053:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10055);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10056);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 10056);
                        break;
                }
                break;

            // The failure stat is recorded for every error type before the message is chosen.
            case 10060:
                VisitorPageStats.reportPage6505(2);
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10062);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10063);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 10063);
                        break;
                }
                break;

            // Only a code is sent for the gift wall failure, with no message.
            case 10068:
                logicCallback(10072);
                break;


            // Follow toggles cancelled through followTag are not expected to arrive here; other
            // errors give 1000022, and UNKNOW gives nothing.
            case 1022:
                switch (error.getType()) {
                    case UNKNOW:
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1000022);
                        } else
                            logicCallback(getContextString(R.string.other_net_err), 1000022);
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1000022);
                        break;
                }
                break;

            // Blacklist add and remove forward their errors with request ids 10001 and 10002,
            // which map to 10002 and 10004 here, the same codes as their failed-status paths.
            case 10001:
                logicCallback(getCommonErrString(error), 10002);
                break;
            case 10002:
                logicCallback(getCommonErrString(error), 10004);
                break;

            // A failed request for case 2 still answers with arg1 0 and code 10070, matching the
            // non-success path of the response handler.
            case 2:
                LogicResult result = new LogicResult();
                result.setArg1(0);
                logicCallback(result, 10070);
                break;
        }
    }

    /**
     * Returns an empty list for null or two-character input, without parsing. Each element must be
     * a JSON object, because getJSONObject throws otherwise; SongParser builds each Song together
     * with its user.
     */
    public ArrayList<Song> parseSongs(String songsStr) throws JSONException {
        ArrayList<Song> data = new ArrayList<>();
        if ((songsStr == null) || (songsStr.length() <= 2)) return data;
        JSONArray songs = new JSONArray(songsStr);
        for (int i = 0; i < songs.length(); i++) {
            JSONObject json = songs.getJSONObject(i);
            data.add(SongParser.parseSongWithUser(json));
        }
        return data;
    }

    /**
     * Each element is taken as text with optString and passed to AlbumInfo.parseJson, so elements
     * are not required to be objects here.
     */
    public ArrayList<AlbumInfo> parseAlbums(String albumStr) throws JSONException {
        ArrayList<AlbumInfo> data = new ArrayList<>();
        if (albumStr == null) return data;
        if (albumStr.length() <= 2) return data;
        JSONArray albums = new JSONArray(albumStr);
        for (int i = 0; i < albums.length(); i++) {
            String s = albums.optString(i);
            AlbumInfo info = AlbumInfo.parseJson(s);
            data.add(info);
        }
        return data;
    }


    /**
     * The outer array holds groups each with a "comments" array. The loop stops at the first group
     * whose comments is null and returns what was read so far. Content of comments and replies
     * goes through StringUtil.changeSign. Replies are read only when their text is longer than two
     * characters, and each reply is linked to its parent through setComments_id.
     */
    public ArrayList<Comments> parseComments(String songsStr) throws JSONException {
        ArrayList<Comments> data = new ArrayList<>();
        JSONArray songs = new JSONArray(songsStr);

        for (int i = 0; i < songs.length(); i++) {
            JSONObject json = songs.getJSONObject(i);
            if (json.isNull("comments"))
                break;
            String commentsStr = json.getString("comments").toString();
            JSONArray commentsJson = new JSONArray(commentsStr);
            for (int j = 0; j < commentsJson.length(); j++) {
                JSONObject jsonObject = new JSONObject(commentsJson.getString(j));
                Comments comments = new Comments();
                if (!jsonObject.isNull("id"))
                    comments.setId(jsonObject.getString("id"));
                if (!jsonObject.isNull("content"))
                    comments.setContent(StringUtil.changeSign(jsonObject
                            .getString("content")));
                comments.setIpRegion(jsonObject.optString("ip_region"));
                ArrayList<Replys> replys = new ArrayList<>();
                if (!jsonObject.isNull("replys")) {
                    if (jsonObject.getString("replys").length() > 2) {
                        String replysStr = jsonObject.getString("replys");
                        JSONArray replysJson = new JSONArray(replysStr);

                        for (int k = 0; k < replysJson.length(); k++) {
                            JSONObject replysObject = replysJson.getJSONObject(k);
                            Replys replys2 = new Replys();
                            if (!replysObject.isNull("id"))
                                replys2.setId(replysObject.getString("id"));

                            if (!replysObject.isNull("content"))
                                replys2.setContent(StringUtil.changeSign(replysObject
                                        .getString("content")));

                            if (!replysObject.isNull("createTime"))
                                replys2.setCreateTime(replysObject.getString("createTime"));

                            if (!replysObject.isNull("user"))
                                replys2.setUser(SongParser.parseUser(new JSONObject(replysObject
                                        .getString("user"))));
                            if (!replysObject.isNull("replyUser"))
                                replys2.setReplyUser(SongParser.parseUser(new JSONObject(replysObject
                                        .getString("replyUser"))));

                            replys2.setIpRegion(replysObject.optString("ip_region"));
                            // This runs before the parent's user and createTime are read further
                            // down, so the parent holds only id, content, region and reply data at
                            // this point.
                            replys2.setComments_id(comments.getId(), comments.getCommentUserId());
                            replys.add(replys2);
                        }
                    }
                }
                comments.setReplys(replys);
                if (!jsonObject.isNull("repliesCount"))
                    comments.setRepliesCount(jsonObject.getInt("repliesCount"));
                if (!jsonObject.isNull("createTime"))
                    comments.setCreateTime(jsonObject.getString("createTime"));
                if (!jsonObject.isNull("user"))
                    comments.setUser(SongParser.parseUser(new JSONObject(jsonObject.getString("user"))));
                data.add(comments);
            }
        }
        return data;
    }

    /**
     * Static so callers can parse DJ lists without an instance. Null or two-character input gives
     * an empty list, and items for which DJSongListParser returns null are dropped. The raw input
     * is logged at debug level.
     */
    public static ArrayList<DJSongList> parseDjSongLists(String djListStr) throws JSONException {
        ArrayList<DJSongList> data = new ArrayList<>();
        if ((djListStr == null) || (djListStr.length() <= 2)) return data;
        JSONArray songListArray = new JSONArray(djListStr);
        for (int i = 0, len = songListArray.length(); i < len; i++) {
            JSONObject djSongListObj = songListArray.getJSONObject(i);
            DJSongList songList = DJSongListParser.parse(djSongListObj);
            if (songList != null) {
                data.add(songList);
            }
        }
        KGLog.d("hzd", djListStr);
        return data;
    }


    /**
     * Success is judged by return code 0 rather than isSuccess, and the first song is returned
     * with 2201, so songs must hold at least one entry. Every failure uses 2202, with a fixed
     * message on a bad code and a string resource for errors.
     */
    public void deleteSongs(final List<Song> songs) {
        MyHomeApi.getInstance().deleteSongs(songs, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject,int cid) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if (result.getReturnCode() == 0) {
                    result.setReturnObject(songs.get(0));
                    logicCallback(result, 2201);
                } else {
                    logicCallback("删除失败", 2202);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error,int cid) {
                switch (error.getType()) {
                    case UNKNOW:
                        logicCallback(getContextString(R.string.server_err), 2202);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2202);
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2202);
                        break;
                }
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), 2201, tag);
    }

    /**
     * Uses deleteComment with type 0 and no reference; the reply is reported as 10082 on success
     * or 10083 on a failed status.
     */
    public void deleteMessage(Deleteable deleteable) {
        NoticeApi.getInstance().deleteComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int caseId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if (result.isSuccess()) {
                    logicCallback(result, 10082);
                } else {
                    logicCallback(result, 10083);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int caseId) {

            }
        }, 0, deleteable, null, tag);
    }

    /**
     * First step of the user-info chain, holding the viewer and target ids for the later steps. A
     * reply with no data or no space_privacy means no limits, so the info is fetched with this as
     * listener, which gives full visibility. Otherwise the hp and sf values decide between a
     * direct request, a relation lookup and dispatchRequest.
     */
    private class SpacePrivacyCallback implements JsonResponseListener2 {

        private int viewerId;
        private int targetId;

        public SpacePrivacyCallback(int visitorId, int targetId) {
            this.viewerId = visitorId;
            this.targetId = targetId;
        }

        @Override
        public void onResponseJson(JSONObject resultObject, int caseId) {
            LogicResult result = ResponseParser.getInstance().parseStatus(resultObject);

            if (result.isSuccess()) {
                JSONObject data = resultObject.optJSONObject("data");
                if (data == null || data.length() == 0) {
                    MyHomeApi.getInstance().getUserInfo(VisitorPresenter.this, targetId, 1020, tag);
                } else {
                    JSONObject spacePrivacy = data.optJSONObject("space_privacy");
                    if (spacePrivacy == null || spacePrivacy.length() == 0) {
                        MyHomeApi.getInstance().getUserInfo(VisitorPresenter.this, targetId, 1020, tag);
                    } else {
                        int hpState = spacePrivacy.optInt("hp");
                        int sfState = spacePrivacy.optInt("sf");

                        // hp 2 with sf 2 needs no relation, so full visibility is requested at
                        // once.
                        if (hpState == 2 && sfState == 2) {
                            MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(2, true), targetId, 1020, tag);
                        } else if (hpState == 0 && sfState == 0) {
                            // With hp 0 and sf 0 a logged-in viewer on their own page gets full
                            // visibility, another logged-in viewer goes through RelationCallback,
                            // and a logged-out viewer goes to dispatchRequest.
                            if (MyApplication.getMyApplication().isLogin) {
                                if (viewerId == targetId) {
                                    MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(2, true), targetId, 1020, tag);
                                } else {
                                    MyHomeApi.getInstance().getRelation(new RelationCallback(viewerId, targetId, sfState, hpState), viewerId, targetId, 2, tag);
                                }
                            } else {
                                dispatchRequest(hpState, sfState, result);
                            }
                        } else {
                            // Any other mix of hp and sf needs the relation when the viewer is
                            // logged in; a logged-out viewer cannot have one, so dispatchRequest
                            // decides from the values alone.
                            if (MyApplication.getMyApplication().isLogin) {
                                MyHomeApi.getInstance().getRelation(new RelationCallback(viewerId, targetId, sfState, hpState), viewerId, targetId, 2, tag);
                            } else {
                                dispatchRequest(hpState, sfState, result);
                            }
                        }
                    }
                }
            } else {
                logicCallback(result, 33003);
            }
        }

        /**
         * Privacy level is 2 only when hp is 2 and 0 otherwise; the follow flag is true only when
         * sf is 2. Example: hp 1 and sf 2 give UserInfoCallback(0, true).
         */
        private void dispatchRequest(int hp, int sf, LogicResult result) {
            if (hp == 2) {
                MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(2, sf == 2), targetId, 1020, tag);
            } else {
                MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(0, sf == 2), targetId, 1020, tag);
            }
        }

        /**
         * Errors are forwarded under 1020 whatever case id the request used, so they share the
         * user-info error codes.
         */
        @Override
        public void onErrorResponse(VolleyError error, int caseId) {
            VisitorPresenter.this.onErrorResponse(error,1020);
        }
    }

    /**
     * Carries the visibility chosen earlier into handleUserInfo: privacyLevel becomes the user's
     * hp and followFlag its sf.
     */
    private class UserInfoCallback implements JsonResponseListener2 {
        boolean followFlag;
        int privacyLevel;

        public UserInfoCallback(int privacyLevel, boolean followFlag) {
            this.followFlag = followFlag;
            this.privacyLevel = privacyLevel;
        }

        @Override
        public void onResponseJson(JSONObject resultObject, int caseId) {
            handleUserInfo(resultObject, privacyLevel, followFlag);
        }

        @Override
        public void onErrorResponse(VolleyError error, int caseId) {
            VisitorPresenter.this.onErrorResponse(error,1020);
        }
    }

    /**
     * Last decision step, run after the relation lookup; it holds the ids and the hp and sf values
     * read from space_privacy. Relation value 2 is what widens visibility in every branch. A reply
     * with no data gives 33002, and a failed status gives 33003.
     */
    private class RelationCallback implements JsonResponseListener2 {
        private int viewerId;
        private int targetId;

        private int sfState;
        private int hpState;

        public RelationCallback(int viewId, int targetId, int sfState, int hpState) {
            this.viewerId = viewId;
            this.targetId = targetId;

            this.sfState = sfState;
            this.hpState = hpState;
        }

        @Override
        public void onResponseJson(JSONObject resultObject, int caseId) {
            LogicResult result = ResponseParser.getInstance().parseStatus(resultObject);

            if (result.isSuccess()) {
                JSONObject data = resultObject.optJSONObject("data");
                if (data == null || data.length() == 0) {
                    logicCallback(result.getMessage(), 33002);
                } else {
                    int relation = data.optInt("relation");
                    // hp 0 keeps level 0 unless the viewer is the logged-in owner. hp 1 is raised
                    // to level 2 only when relation is 2. hp 2 always goes to relayRequest at
                    // level 2. Any other hp gives full visibility. Example: hp 1, sf 1, relation 2
                    // goes to relayRequest(2, 2) and then UserInfoCallback(2, true); relation 0
                    // gives (0, false).
                    switch (hpState) {
                        case 0:
                            if (MyApplication.getMyApplication().isLogin && viewerId == targetId) {
                                MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(2, true), targetId, 1020, tag);
                            } else {
                                // The follow flag is true when sf is 2, or when sf is 1 and
                                // relation is 2.
                                MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(0, sfState == 2 || (sfState == 1 && relation == 2)), targetId, 1020, tag);
                            }
                            break;
                        case 1:
                            if (relation == 2) {
                                relayRequest(2, relation);
                            } else {
                                MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(0, sfState == 2 || (sfState == 1 && relation == 2)), targetId, 1020, tag);
                            }
                            break;
                        case 2:
                            relayRequest(2, relation);
                            break;
                        default:
                            MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(2, true), targetId, 1020, tag);
                    }

                }
            } else {
                logicCallback(result, 33003);
            }
        }

        /**
         * The follow flag depends on sfState: for 0 it is true only for the logged-in owner, for 1
         * only when relation is 2, for 2 always. A different sfState value matches no case, so no
         * request is sent.
         */
        private void relayRequest(int privacyLevel, int relation) {
            switch (sfState) {
                case 0:
                    if (MyApplication.getMyApplication().isLogin) {
                        if (viewerId == targetId) {
                            MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(privacyLevel, true), targetId, 1020, tag);
                        } else {
                            MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(privacyLevel, false), targetId, 1020, tag);
                        }
                    } else {
                        MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(privacyLevel, false), targetId, 1020, tag);
                    }
                    break;
                case 1:
                    MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(privacyLevel, relation == 2), targetId, 1020, tag);
                    break;
                case 2:
                    MyHomeApi.getInstance().getUserInfo(new UserInfoCallback(privacyLevel, true), targetId, 1020, tag);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, int caseId) {
            VisitorPresenter.this.onErrorResponse(error,1020);
        }
    }

    /**
     * BaseLogic's teardown runs first; afterwards any pending follow toggles are cancelled as
     * well, since they are queued under followTag rather than the shared tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null) {
            requestQueenManager.cancelAll(followTag);
        }
    }

    /**
     * user must be non-null, because its id is read for the request. On success the callback 10001
     * carries the user, and then a BlackStatusEvent with type 1 is posted on the default EventBus
     * so other screens can update. Errors go to onErrorResponse under request id 10001.
     */
    public void addToBlacklist(final User user){
        MyHomeApi.getInstance().addBlackPeople(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int caseId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if(result.isSuccess()){
                    result.setReturnObject(user);
                    logicCallback(result,10001);
                    EventBus.getDefault().post(new BlackStatusEvent(1, user));
                }else {
                    logicCallback(result.getMessage(),10002);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int caseId) {
                VisitorPresenter.this.onErrorResponse(error,caseId);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()),user.getId(),10001,tag);
    }

    /**
     * Mirrors addToBlacklist: 10003 with the user, then a BlackStatusEvent with type 2, or 10004
     * on a failed status. Errors are forwarded under request id 10002.
     */
    public void removeFromBlacklist(final User user){
        MyHomeApi.getInstance().removeBlackPeople(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int caseId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if(result.isSuccess()){
                    result.setReturnObject(user);
                    logicCallback(result,10003);
                    EventBus.getDefault().post(new BlackStatusEvent(2, user));
                }else {
                    logicCallback(result.getMessage(),10004);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int caseId) {
                VisitorPresenter.this.onErrorResponse(error,caseId);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()),user.getId(),10002,tag);
    }

    /**
     * data.status defaults to -1 when data or the key is missing, and only a real status is
     * reported, as arg1 with code 10005. A failed status gives 10006. Errors are forwarded under
     * request id 10003.
     */
    public void queryBlackStatus(final User user){
        MyHomeApi.getInstance().getBlackStatus(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resultObject, int caseId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resultObject);
                if(result.isSuccess()){
                    JSONObject data = resultObject.optJSONObject("data");
                    int status = data != null ? data.optInt("status",-1) : -1;
                    if(status!=-1){
                        result.setReturnObject(user);
                        result.setArg1(status);
                        logicCallback(result,10005);
                    }
                }else {
                    logicCallback(result.getMessage(),10006);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int caseId) {
                VisitorPresenter.this.onErrorResponse(error,caseId);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()),user.getId(),10003,tag);
    }
}
