/*
 * Fetches and parses the Doki screens' data: each load method sends a request through
 * DokiRankManager or MyHomeApi with a numeric request id. The reply comes back either to this
 * object's onResponseJson/onErrorResponse, which switch on that id, or to an anonymous listener
 * bound to the call. Parsers build a LogicResult with ResponseParser.parseStandard and report it
 * through logicCallback under a per-outcome code. For the user's own centre the loads chain in
 * order: user info, sign status, boxes, then the task list, which starts the fans top ten and the
 * gift wall. Open-box results go instead to a caller-supplied callback posted on mainHandler.
 */
package com.dalvotix.client.doki.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.api.DokiRankManager;
import com.dalvotix.client.doki.entity.DokiBoxInfoEntity;
import com.dalvotix.client.doki.entity.DokiFansTopTen;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.entity.DokiOpenBox;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.doki.entity.FansGradeEntity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiPunChedEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskData;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokiTaskLogic extends BaseLogic implements JsonResponseListener2 {
    /**
     * Request tag for followUser, separate from the instance tag, so that cancelAll(TAG) only
     * drops pending follow requests.
     */
    public static String TAG = "DokiTaskLogic";

    public DokiTaskLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 加载神曲账户信息
     */
    public void loadDokiInfo(int userId) {
        // Request id 1 routes the reply to parseTopTen (codes 2/3), and errors to codes 5, 6 or 7.
        DokiRankManager.getInstance().requestRank(userId, 1, tag, this);
    }

    /**
     * 添加取消关注(粉丝榜特权)
     */
    public void updateFollowState(int userId, int followState) {
        // A positive followState uses id 11, whose reply goes to notifyFollowResult as type 1
        // (codes 12/13). Zero or negative uses id 17, reported as type 0 (codes 18/19).
        int requestId;
        if (followState > 0) {
            requestId = 11;
        } else {
            requestId = 17;
        }
        DokiRankManager.getInstance().requestTagSet(userId, followState, requestId, tag, this);
    }

    /**
     * 获取粉丝等级分类
     */
    public void requestDokiList(int userId, int detectTime) {
        // Id 8 routes the reply to parseGradeTags, and server or network errors to codes 14/15.
        DokiRankManager.getInstance().requestTag(userId, detectTime, 8, tag, this);
    }

    /**
     * 查看别人的用户信息
     */
    public void loadVisitorDoki(final int userId) {
        // The reply goes to parseUserInfo, which may start the sign-status chain. Errors go to the
        // shared handler under id 22, which reports code 24 with arg1 set to 1.
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                parseUserInfo(json, userId);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                DokiTaskLogic.this.onErrorResponse(error, id);
            }
        }, userId, 22, tag);
    }

    /**
     * 静默加载曲神信息
     */
    public void loadVisitorInfoSilently(final int userId) {
        // Errors are ignored here. A successful reply with non-empty data is reported as code 29,
        // and anything else yields no callback.
        MyHomeApi.getInstance().getDokiInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                parseDokiInfo(json, userId);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                //加载失败暂不处理
            }
        }, userId, 22, tag);
    }

    /**
     * Page flag 1 marks the full own-centre load, so parseDokiTaskList also requests the fans top
     * ten and the first gift-wall page.
     */
    private void loadDokiTaskList(final int userId) {
        MyHomeApi.getInstance().getDokiInfoAndTaskList(userId, 22, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                parseDokiTaskList(json, userId, 1);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                DokiTaskLogic.this.onErrorResponse(error, id);
            }
        });
    }

    private void loadFansTopTen(final int userId) {
        // Id 25 routes the reply to parseFansTopTen (codes 26/27).
        MyHomeApi.getInstance().getDokiLog(this, userId, 25, tag);
    }

    /**
     * 获取神曲签到状态，isMyCenter 为 true 时报告错误并继续加载魔法壳数据
     */
    public void loadDokiTaskInfo(final int userId, final boolean isMyCenter) {
        // With isMyCenter false, errors are dropped and a failed reply produces no callback, so a
        // background refresh stays silent.
        MyHomeApi.getInstance().getDokiSignStatus(userId, 22, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                parseSignStatus(json, userId, isMyCenter);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                if (isMyCenter)
                    DokiTaskLogic.this.onErrorResponse(error, id);
            }
        });
    }

    /**
     * 加载可以开启的曲库任务
     */
    public void loadDokiBoxes(final int userId, final boolean isMy) {
        // As with sign status, only the own-centre case reports errors, and only it goes on to
        // load the task list on success.
        MyHomeApi.getInstance().getDokiBoxInfo(userId, 22, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                parseDokiBoxes(json, userId, isMy);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                if (isMy) {
                    DokiTaskLogic.this.onErrorResponse(error, id);
                }
            }
        });
    }

    /**
     * 礼物墙
     */
    public void loadGiftWall(int uid, int page, int pagesize) {
        // Id 31 routes the reply to parseGiftWall (codes 32/33/34), and errors to code 34.
        MyHomeApi.getInstance().getRankList(this, uid, page, pagesize, 31, tag);
    }

    /**
     * 获取神曲签到信息
     */
    public void loadDokiSignInfo(int kugouId) {
        // Id 36 routes the reply to parseDokiSign (codes 37/38), and errors to code 38.
        DokiRankManager.getInstance().requestSign(kugouId, 36, tag, this);
    }

    /**
     * 积分排行
     */
    public void loadPunchedInfo(int userId) {
        // Id 39 routes the reply to parsePunched (codes 40/41).
        MyHomeApi.getInstance().getDokiPunchingList(this, userId, 39, tag);
    }

    /**
     * 加关注
     */
    public void followUser(int userId) {
        KGLog.e("添加或取消关注");
        // Cancelling everything queued under TAG before sending leaves only the newest follow
        // request pending. When the manager is null, the cancel is skipped and the request is
        // still sent.
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null)
            requestQueenManager.cancelAll(TAG);
        // Id 42 routes the reply to parseFollowResult (codes 43/44), and errors to code 44.
        MyHomeApi.getInstance().setFollowState(this, UserApi.getLoginSign(MyApplication.getContext()), userId,
                "follow", 42, TAG);
    }

    public void loadDokiShare(int userId) {
        // Id 45 routes the reply to parseShare (codes 46/47), and errors to code 47.
        DokiRankManager.getInstance().requestTopListShare(userId, 45, tag, this);
    }

    /**
     * Its own tag lets requestShareReward cancel earlier reward requests without touching other
     * requests sent under the instance tag.
     */
    private static final String SHARE_REWARD_TAG = "DokiShareRewardTag";

    public void requestShareReward(int userId) {
        RequestQueueManager queueManager = MyApplication.getRequestQueenManager();
        if (null != queueManager) {
            queueManager.cancelAll(SHARE_REWARD_TAG);
        }
        // Id 48 routes the reply to parseShareReward (codes 49/50), and errors to code 50.
        DokiRankManager.getInstance().requestTopListShareAward(userId, 48, SHARE_REWARD_TAG, this);
    }

    /**
     * 开魔法壳
     */
    public void loadDokiOpenBox(final int userId, int type, final LogicCallback callback) {
        // The result goes to the callback passed in, not to logicCallback: code 52 on success and
        // 53 on failure, both posted through mainHandler. A null callback silently drops the
        // result.
        MyHomeApi.getInstance().openDokiBox(type, userId, 51, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                handleOpenBox(userId, json, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                // Errors are turned into a message-only result with the common error text,
                // reported as code 53.
                final LogicResult result = new LogicResult();
                result.setMessage(getCommonErrString(error));
                DokiTaskLogic.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLogicCallback(result, 53);
                        }
                    }
                });
            }
        });
    }

    /**
     * 刷新当前神曲任务
     */
    public void refreshDokiTask(final int userId, final boolean isMyCenter) {
        // Passing false keeps these two reloads from chaining further requests and from reporting
        // errors. The task list is fetched here directly instead.
        loadDokiTaskInfo(userId, false);
        loadDokiBoxes(userId, false);
        //除了更新神曲信息之外同时也更新一下任务列表
        MyHomeApi.getInstance().getDokiInfoAndTaskList(userId, 22, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                // Flag 2 (own centre) also reloads the fans top ten and reports code 54, or 55 on
                // failure. Flag 3 (someone else's page) loads nothing extra and never reports
                // failure.
                int pageFlag = 3;
                if (isMyCenter)
                    pageFlag = 2;
                parseDokiTaskList(json, userId, pageFlag);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                if (isMyCenter)
                    logicCallback(getCommonErrString(error), 55);
            }
        });
    }

    /**
     * Code 28 is sent only when the call succeeded, data is a non-empty object, and the parsed
     * user has a positive id; the sign-status load is started just before that callback. Any other
     * outcome reports code 24.
     */
    private void parseUserInfo(JSONObject json, int userId) {
        try {
            LogicResult result = ResponseParser.getInstance().parseStandard(json);
            if (result.isSuccess()) {
                JSONObject jo = json.getJSONObject("data");
                if (jo.length() > 0) {
                    User user = SongParser.parseUser(jo);
                    if (user.getId() > 0) {
                        result.setReturnObject(user);
                        //重新获取神曲签到状态
                        loadDokiTaskInfo(userId, true);
                        logicCallback(result, 28);
                        return;
                    }
                }
            }
            logicCallback(result, 24);
        } catch (JSONException e) {
            e.printStackTrace();
            LogicResult result = new LogicResult();
            result.setArg1(1);
            result.setMessage(getContextString(R.string.server_err));
            logicCallback(result, 24);
        }
    }

    private void parseSignStatus(JSONObject json, int userId, boolean isMyCenter) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        String data;
        // A missing "data" defaults to an empty string, so it counts as failure in the same way as
        // an unsuccessful result.
        if (result.isSuccess() && !TextUtils.isEmpty(data = json.optString("data", ""))) {
            DokiSignStatus entity = GsonUtil.getInstall().fromJson(data, DokiSignStatus.class);
            result.setReturnObject(entity);
            // arg1 tells the receiver of code 30 the source: 0 when the call was part of the
            // own-centre chain, 1 for a refresh.
            result.setArg1(isMyCenter ? 0 : 1);
            if (isMyCenter) {
                loadDokiBoxes(userId, isMyCenter);
            }
            logicCallback(result, 30);
        } else if (isMyCenter) {
            logicCallback(result, 24);
        }
    }

    private void parseDokiBoxes(JSONObject json, int userId, boolean isMyCenter) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        String data;
        // When the call succeeds with non-empty data, the box list is reported as code 35, then
        // the task list is requested for the own centre. Failure reports code 24 only in the
        // own-centre case.
        if (result.isSuccess() && !TextUtils.isEmpty(data = json.optString("data"))) {
            Type dokiBoxes = new TypeToken<ArrayList<DokiBoxInfoEntity>>() {
            }.getType();
            ArrayList<DokiBoxInfoEntity> boxes = GsonUtil.getInstall().fromJson(json.optString("data", "[]"), dokiBoxes);
            result.setReturnObject(boxes);
            // arg1 carries the reply's "count", or -1 when the key is absent.
            result.setArg1(json.optInt("count", -1));
            logicCallback(result, 35);

            if (isMyCenter) {
                loadDokiTaskList(userId);
            }
        } else if (isMyCenter) {
            logicCallback(result, 24);
        }
    }


    /**
     * Success with non-empty data reports the info as code 29 with arg1 set to 1. Every other case
     * sends nothing.
     */
    private void parseDokiInfo(JSONObject json, int userId) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            String data = json.optString("data");
            if (data != null && data.length() > 0) {
                DokiInfoEntity info = GsonUtil.getInstall().fromJson(data,
                        DokiInfoEntity.class);
                result.setReturnObject(info);
                result.setArg1(1);
                logicCallback(result, 29);
            }
        }
    }


    /**
     * The "dokiInfo" and "dokiTaskList" parts are parsed and reported independently, and the
     * failure callback can still follow. For example, with pageFlag 1, dokiInfo present and
     * dokiTaskList missing, code 29 is sent and then code 24.
     */
    private void parseDokiTaskList(JSONObject json, int userId, int pageFlag) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        JSONObject jo, dokiData, taskJson;
        if (result.isSuccess() && (jo = json.optJSONObject("data")) != null && jo.length() > 0) {
            //解析用户神曲信息
            dokiData = jo.optJSONObject("dokiInfo");
            if (dokiData != null) {
                // A clone carries the info object, so result stays free to carry the task data
                // under a different code.
                LogicResult newResult = result.clone();
                DokiInfoEntity info = GsonUtil.getInstall().fromJson(dokiData.toString(),
                        DokiInfoEntity.class);
                newResult.setReturnObject(info);
                newResult.setArg1(1);
                logicCallback(newResult, 29);
            }
            //解析任务
            taskJson = jo.optJSONObject("dokiTaskList");
            if (taskJson != null) {
                DokiTaskData taskData = DokiTaskData.create(taskJson);
                result.setReturnObject(taskData);
                // Flag 1 requests the fans top ten and the first gift-wall page of 3 items, and
                // reports code 23. Flags 2 and 3 report code 54, and only flag 2 also reloads the
                // top ten.
                if (pageFlag == 1) {
                    loadFansTopTen(userId);
                    loadGiftWall(userId, 1, 3);
                } else if (pageFlag == 2) {
                    loadFansTopTen(userId);
                }
                logicCallback(result, pageFlag == 1 ? 23 : 54);
            }
            //信息和任务都不为空时不再回调失败
            if (dokiData != null && dokiData.length() > 0 && taskJson != null && taskJson.length() > 0)
                return;
        }
        // Reached on an unsuccessful result, on a missing or empty data object, or when either
        // part is absent or empty. Flag 1 reports 24, flag 2 reports 55, and flag 3 reports
        // nothing.
        if (pageFlag != 3)
            logicCallback(result, pageFlag == 1 ? 24 : 55);
    }


    private void parseFansTopTen(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            Type fansTopTen = new TypeToken<ArrayList<DokiFansTopTenEntity>>() {
            }.getType();
            // A missing "data" falls back to "[]", so a successful reply without data yields an
            // empty list under code 26.
            ArrayList<DokiFansTopTenEntity> myHomeList = GsonUtil.getInstall().fromJson(json.optString("data",
                    "[]"), fansTopTen);
            result.setReturnObject(myHomeList);
            logicCallback(result, 26);
        } else {
            logicCallback(result, 27);
        }
    }

    /**
     * Success with a non-empty "list" reports code 32. A data object with no list still reports
     * the partial parse (user and totals) as code 33. A null data object sends only the message
     * under code 33, and an unsuccessful result sends the server-error text as code 34.
     */
    private void parseGiftWall(JSONObject josn) {
        LogicResult result = ResponseParser.getInstance().parseStandard(josn);
        if (result.isSuccess()) {
            if (!josn.isNull("data") && josn.optJSONObject("data") != null) {
                JSONObject obj = josn.optJSONObject("data");
                GiftWallFansParse parse = new GiftWallFansParse();
                if (!obj.isNull("user")) {
                    JSONObject objuser = obj.optJSONObject("user");
                    // Fields of the top-level user are read with opt defaults, so missing keys
                    // become 0 or empty values, while the list items below only set fields whose
                    // keys are non-null.
                    if (objuser != null) {
                        GiftWallFans gift = new GiftWallFans();
                        gift.setUid(objuser.optInt("uid"));
                        gift.setNickName(objuser.optString("nickname"));
                        gift.setImg(objuser.optString("img"));
                        gift.setRank(objuser.optInt("rank"));
                        gift.setGd_sum(objuser.optDouble("gd_sum"));
                        gift.setDd_sum(objuser.optDouble("dd_sum"));
                        // The key is read with this exact capitalisation, "Bigv", here and in the
                        // list items.
                        gift.setBigV(objuser.optInt("Bigv"));
                        parse.setUser(gift);
                    }
                }
                if (!obj.isNull("gd_sum"))
                    parse.gd_sum = obj.optDouble("gd_sum");
                if (!obj.isNull("dd_sum")) {
                    parse.dd_sum = obj.optDouble("dd_sum");
                }
                if (!obj.isNull("sum")) {
                    parse.sum = obj.optInt("sum");
                }
                JSONArray array = obj.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    ArrayList<GiftWallFans> arrayList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject iobj = array.optJSONObject(i);
                        GiftWallFans gift = new GiftWallFans();

                        if (!iobj.isNull("uid"))
                            gift.setUid(iobj.optInt("uid"));
                        if (!iobj.isNull("img"))
                            gift.setImg(iobj.optString("img"));
                        if (!iobj.isNull("rank"))
                            gift.setRank(iobj.optInt("rank"));
                        if (!iobj.isNull("nickname"))
                            gift.setNickName(iobj.optString("nickname"));
                        if (!iobj.isNull("dd_sum"))
                            gift.setDd_sum(iobj.optDouble("dd_sum"));
                        if (!iobj.isNull("Bigv"))
                            gift.setBigV(iobj.optInt("Bigv"));
                        if (!iobj.isNull("gd_sum"))
                            gift.setGd_sum(iobj.optDouble("gd_sum"));

                        arrayList.add(gift);
                    }
                    parse.setGiftWallFanses(arrayList);
                    result.setReturnObject(parse);
                    logicCallback(result, 32);
                } else {
                    result.setReturnObject(parse);
                    logicCallback(result, 33);
                }
            } else
                logicCallback(result.getMessage(), 33);
        } else {
            logicCallback(getContextString(R.string.server_err), 34);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int id) {
        // Only ids sent with this object as the listener arrive here. Ids 22 and 51 go to their
        // own anonymous listeners, and unknown ids are ignored.
        switch (id) {
            case 1:
                parseTopTen(json);
                break;
            case 8:
                parseGradeTags(json);
                break;
            case 42:
                parseFollowResult(json);
                break;
            case 11:
                notifyFollowResult(json, 1);
                break;
            case 17:
                notifyFollowResult(json, 0);
                break;
            case 25:
                parseFansTopTen(json);
                break;
            case 31:
                parseGiftWall(json);
                break;
            case 36:
                parseDokiSign(json);
                break;
            case 39:
                parsePunched(json);
                break;
            case 45:
                parseShare(json);
                break;
            case 48:
                parseShareReward(json);
                break;
            default:
                break;
        }
    }

    private void handleOpenBox(final int userId, JSONObject json, final LogicCallback callback) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            // A missing "data" becomes an empty string, for which Gson returns null, so code 52
            // can carry a null entity.
            DokiOpenBox entity = GsonUtil.getInstall().fromJson(json.optString("data", ""), DokiOpenBox.class);
            result.setReturnObject(entity);
            // The result is posted through mainHandler rather than sent with logicCallback,
            // because it goes to the per-call callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLogicCallback(result, 52);
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLogicCallback(result, 53);
                    }
                }
            });
        }
    }

    private void parseShareReward(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            // As with the open-box result, an absent "data" gives Gson an empty string, and the
            // entity reported as code 49 may be null.
            DokiShareRewardEntity entity = GsonUtil.getInstall().fromJson(json.optString("data", ""), DokiShareRewardEntity.class);
            result.setReturnObject(entity);
            logicCallback(result, 49);
        } else {
            logicCallback(result, 50);
        }
    }

    private void parseShare(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            // Success reports the share entity as code 46, and failure reports code 47.
            DokiShareEntity entity = GsonUtil.getInstall().fromJson(json.optString("data", ""), DokiShareEntity.class);
            result.setReturnObject(entity);
            logicCallback(result, 46);
        } else {
            logicCallback(result, 47);
        }
    }

    private void parsePunched(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            JSONObject data = json.optJSONObject("data");
            // An entity is always returned on success. Without a data object, its fields keep
            // their own defaults. With one, a missing "need" or "y_num" becomes "0".
            DokiPunChedEntity entity = new DokiPunChedEntity();
            if (null != data) {
                entity.setNeed(data.optString("need", "0"));
                entity.setY_num(data.optString("y_num", "0"));
            }
            result.setReturnObject(entity);
            logicCallback(result, 40);
        } else {
            logicCallback(result, 41);
        }
    }

    private void parseDokiSign(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        String data;
        // A missing or empty "data" is reported as failure (code 38), even when the call itself
        // succeeded.
        if (result.isSuccess() && !TextUtils.isEmpty(data = json.optString("data"))) {
            DokiSignEntity entity = GsonUtil.getInstall().fromJson(data, DokiSignEntity.class);
            result.setReturnObject(entity);
            logicCallback(result, 37);
        } else {
            logicCallback(result, 38);
        }
    }

    private void parseFollowResult(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            JSONObject data = json.optJSONObject("data");
            // A successful reply with no data, or an empty data object, returns without any
            // callback.
            if (null == data || data.length() == 0)
                return;
            boolean uidNull = data.isNull("userid");
            boolean followNull = data.isNull("follow");
            String uid = data.optString("userid");
            // Only when both "userid" and "follow" are non-null is the user id handed to
            // BackgroundSerivce.startAddUser and the result set to 1. Every other case reports 0
            // under code 43.
            if (!followNull && !uidNull) {
                BackgroundSerivce.startAddUser(MyApplication.getContext(), uid);
                result.setReturnObject(1);
            } else if (!uidNull)
                result.setReturnObject(0);
            else
                result.setReturnObject(0);

            logicCallback(result, 43);
        } else {
            logicCallback(result, 44);
        }
    }


    private void notifyFollowResult(JSONObject json, int requestType) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            // requestType is 1 for id 11 and 0 for id 17, which selects the success code 12 or 18
            // and the failure code 13 or 19.
            logicCallback(result, requestType > 0 ? 12 : 18);
        } else {
            logicCallback(result, requestType > 0 ? 13 : 19);
        }
    }


    /**
     * On success with a data object, up to three callbacks go out in order. Code 16 carries the
     * tag count in arg1 and the rule string in str1. Then 20 or 21 reports the current tag.
     * Finally 9 reports the grade list, or 10 if it is absent.
     */
    private void parseGradeTags(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            JSONObject jo = json.optJSONObject("data");
            if (jo != null) {
                int followNum = jo.optInt("tags", 0);
                String ruleUrl = jo.optString("rule", "");
                result.setArg1(followNum);
                result.setStr1(ruleUrl);

                logicCallback(result, 16);

                String currentTags = jo.optString("tag");

                // Only a "tag" string longer than 10 characters is parsed as the current grade. A
                // fresh parseStandard result then carries it as code 20, and anything shorter
                // sends a bare code 21.
                if (!TextUtils.isEmpty(currentTags) && currentTags.length() > 10) {
                    FansGradeEntity currentEntity = GsonUtil.getInstall().fromJson(currentTags, FansGradeEntity.class);
                    LogicResult currentResult = ResponseParser.getInstance().parseStandard(json);

                    currentResult.setArg1(followNum);
                    currentResult.setStr1(ruleUrl);
                    currentResult.setReturnObject(currentEntity);

                    logicCallback(currentResult, 20);
                } else {
                    logicCallback(21);
                }

                //解析粉丝分类
                String data = jo.optString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    Type DokiList = new TypeToken<ArrayList<FansGradeEntity>>() {
                    }.getType();
                    ArrayList<FansGradeEntity> entities = GsonUtil.getInstall().fromJson(data, DokiList);
                    result.setReturnObject(entities);
                    logicCallback(result, 9);
                    return;
                }
            }
        }
        logicCallback(result, 10);
    }

    private void parseTopTen(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                DokiFansTopTen entity = new DokiFansTopTen();

                // Rank fields are kept as strings, while the day and total values default to 0
                // when absent.
                entity.setRank(dataJson.optString("rank"));
                entity.setDayRank(dataJson.optString("dayRank"));
                entity.setTotalRank(dataJson.optString("totalRank"));
                entity.setDayValue(dataJson.optLong("dayNumber", 0));
                entity.setTotalValue(dataJson.optLong("totalNumber", 0));

                // The day and total lists arrive as JSON text inside the data object and are
                // parsed separately by parseTopTenList.
                entity.setDay(parseTopTenList(dataJson.optString("day")));
                entity.setTotal(parseTopTenList(dataJson.optString("total")));

                result.setReturnObject(entity);

                logicCallback(result, 2);
            }
        } else {
            logicCallback(result, 3);
        }
    }

    /**
     * Malformed text is caught and the pre-built empty list is returned. An empty string, as when
     * the key is missing, makes Gson return null, and that null is passed on.
     */
    private ArrayList<DokiFansTopTenEntity> parseTopTenList(String str) {
        ArrayList<DokiFansTopTenEntity> entities = new ArrayList<>();

        try {
            Type listType = new TypeToken<ArrayList<DokiFansTopTenEntity>>() {
            }.getType();
            entities = GsonUtil.getInstall().fromJson(str, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entities;
    }


    @Override
    public void onErrorResponse(VolleyError error, int id) {
        // Id 1 maps server errors to 5; network errors map to 6 when the device reports no network
        // and 7 otherwise. Ids 8 and 11 share codes 14/15. Id 22 reports 24 with arg1 set to 1.
        // The remaining listed ids report their parser's failure code with the common error text.
        switch (id) {
            case 1:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 5);
                        break;
                    case NETWORK:
                        // ToolUtils.checkNetwork separates a device that is offline from a network
                        // failure while connected, so the user sees the matching message.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 6);

                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 7);

                        }
                        break;
                    default:
                        break;

                }
                break;
            case 8:
            case 11:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 14);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 15);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 15);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Covers every listener that forwards its error to this handler with id 22: user info,
            // the own-centre sign status and boxes, and the task list.
            case 22:
                LogicResult userResult = new LogicResult();
                userResult.setArg1(1);
                userResult.setMessage(getCommonErrString(error));
                logicCallback(userResult, 24);
                break;
            case 42:
                logicCallback(getCommonErrString(error), 44);
                break;
            case 45:
                logicCallback(getCommonErrString(error), 47);
                break;
            case 48:
                logicCallback(getCommonErrString(error), 50);
                break;
            case 31:
                logicCallback(getCommonErrString(error), 34);
                break;
            case 36:
                logicCallback(getCommonErrString(error), 38);
                break;
        }
    }

}
