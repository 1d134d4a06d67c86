/*
 * Wraps the live ranking, follow, wallet and gift endpoints and turns each JSON answer into a
 * LogicResult sent to the callback under a code chosen per outcome. loadRankData and
 * requestRankList both end in handleRank, which reports the day, month and total lists in that
 * order. For a signed-in viewer with at least one listed user, handleRank then chains
 * loadFriendStatus for the distinct user ids it gathered. followUser and unfollowUser share
 * followListener, which hands back the request code on success so the two outcomes stay apart.
 * requestGiftList and sendGift both take the token and anchor id that requestRankList reports as 8
 * and 9.
 */
package com.dalvotix.client.newlive.presenter;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.model.Gift;
import com.dalvotix.client.live.model.RoomTopUser;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.live_audio.entity.CoinCallBackEnttiy;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.entity.FriendStatusEntity;
import com.dalvotix.client.newlive.GiftDialog;
import com.dalvotix.client.newlive.entity.RankingEntity;
import com.dalvotix.client.util.GsonUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live contribution ranking. loadRankData reports the ranking's explanation as 4, the day,
 * month and total lists (of RankingEntity) as 1, 2 and 3, the viewer's own line of each as 5, 6
 * and 7, and then, for a signed-in viewer, whether they follow each listed user as 11 (a map from
 * user id to FriendStatusEntity). A refused request reports 32504 with the message, a server error
 * 32501 and a network error 32502. Following reports 544, unfollowing 546, either refused 1056.
 */
public class LiveRankPresenter extends ListLogic<RankingEntity> {
    /**
     * Order matters: index i picks the list code 1 + i and the tip code 5 + i, so swapping two
     * entries swaps the codes their lists go out under.
     */
    private static final String[] PERIODS = {"day", "month", "total"};
    /**
     * Serves only as the request code of both rank requests; handleRank adds the period index to a
     * literal 1, so changing this constant does not move the list codes.
     */
    private static final int RANK_LOADED = 1;
    /**
     * Used both as the follow-status request code and as the code its map is reported under.
     */
    private static final int STATUS_LOADED = 11;
    /**
     * Passed to FollowApi as request codes; followListener echoes the request code on success, so
     * these are also the success codes.
     */
    private static final int FOLLOWED = 544;
    private static final int UNFOLLOWED = 546;
    /**
     * Reported for both follow and unfollow failures, so the caller must track which one it asked
     * for.
     */
    private static final int FOLLOW_FAILED = 1056;
    private static final int ANCHOR_LOADED = 528;
    private static final int GIFT_SENT = 530;
    private static final int USER_COIN = 533;
    private static final int ANCHOR_FAILED = 1040;
    /**
     * Shared by requestGiftList and sendGift failures; a gift-list failure cannot be told from a
     * send failure by code alone.
     */
    private static final int SEND_FAILED = 1042;
    private static final int GIFTS_LOADED = 33315;

    public LiveRankPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * Sends no parameters; success and refusal go through handleRank, transport failures through
     * handleError.
     */
    public void loadRankData() {
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                handleRank(json);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handleError(error);
            }
        }, ApiUrls.apiBaseUrl + "live/rank/devote", new LinkedHashMap<String, String>(), RANK_LOADED, tag);
    }

    /**
     * Any errcode other than 0, including a missing one read as -1, reports the message as
     * LOAD_FAIL and returns, so neither the explanation, the lists nor the follow status go out.
     */
    private void handleRank(JSONObject json) {
        if (json.optInt("errcode", -1) != 0) {
            logicCallback(new LogicResult(false, json.optString("msg")), LOAD_FAIL);
            return;
        }
        // The explanation goes out before any list, so a caller sees code 4 first.
        logicCallback(new LogicResult(true, json.optString("desc")), 4);
        // Collects ids from all three periods, distinct and in first-seen order: day [a, b] and
        // month [b, c] give a, b, c.
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < PERIODS.length; i++) {
            JSONObject period = json.optJSONObject(PERIODS[i]);
            ArrayList<RankingEntity> list = new ArrayList<>();
            // A missing period or list still reports an empty list and an empty tip, so each of
            // the six codes fires once per successful answer.
            JSONArray array = period == null ? null : period.optJSONArray("list");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {
                    RankingEntity entity = GsonUtil.getInstall().fromJson(array.optJSONObject(j).toString(), RankingEntity.class);
                    list.add(entity);
                    // Entries without a user id stay in the list but are left out of the
                    // follow-status query.
                    if (!TextUtils.isEmpty(entity.getUserId()) && !userIds.contains(entity.getUserId())) {
                        userIds.add(entity.getUserId());
                    }
                }
            }
            LogicResult result = new LogicResult(true, "");
            result.setReturnObject(list);
            logicCallback(result, 1 + i);
            logicCallback(new LogicResult(true, period == null ? "" : period.optString("tip")), 5 + i);
        }
        // Guests and rankings with no ids skip the follow-status request, so code 11 never arrives
        // for them.
        if (MyApplication.getInstance().isLogin && !userIds.isEmpty()) {
            loadFriendStatus(TextUtils.join(",", userIds));
        }
    }

    /**
     * Takes a comma-joined id list. Only the presence of a data object decides the outcome; each
     * key is a user id, each object value becomes a FriendStatusEntity, and other values are
     * skipped.
     */
    private void loadFriendStatus(String userIds) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        // The stored sign is URL-decoded before it goes in; a missing or empty sign is sent as an
        // empty string.
        params.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        params.put("userids", userIds);
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
                // Without a data object nothing is reported, the same as on a transport failure
                // below.
                if (data == null) {
                    return;
                }
                Map<String, FriendStatusEntity> map = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String userId = keys.next();
                    JSONObject status = data.optJSONObject(userId);
                    if (status != null) {
                        map.put(userId, GsonUtil.getInstall().fromJson(status.toString(), FriendStatusEntity.class));
                    }
                }
                LogicResult result = new LogicResult(true, "");
                result.setReturnObject(map);
                logicCallback(result, STATUS_LOADED);
            }

            // Failures are dropped, so the ranking simply stays without follow states.
            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, ApiUrls.apiBaseUrl + "follow/status", params, STATUS_LOADED, tag);
    }

    /**
     * The caller supplies the sign; the result comes back through followListener as 544 or 1056.
     */
    public void followUser(String sign, String userId) {
        FollowApi.getInstance().createFollow(userId, sign, FOLLOWED, tag, followListener);
    }

    public void unfollowUser(String sign, String userId) {
        FollowApi.getInstance().deleteFollow(userId, sign, UNFOLLOWED, tag, followListener);
    }

    /**
     * The live song ranking as seen by userId: 8 gives the token that the gift requests carry and 9
     * the user id of the live anchor, then the ranking comes as in loadRankData.
     */
    public void requestRankList(String userId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", userId);
        // Reuses RANK_LOADED as request code, as loadRankData does.
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // Token and anchor id go out only on errcode 0 and before handleRank runs, so the
                // caller holds both before the lists arrive; on a refusal handleRank reports the
                // failure alone.
                if (json.optInt("errcode", -1) == 0) {
                    logicCallback(new LogicResult(true, json.optString("token")), 8);
                    logicCallback(new LogicResult(true, json.optString("liveuserid")), 9);
                }
                handleRank(json);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handleError(error);
            }
        }, ApiUrls.apiBaseUrl + "live/rank/song", params, RANK_LOADED, tag);
    }

    /** The gold-bean balance of userId, as 533 with a UserCoinInfoEntity. */
    public void requestUserCoin(String userId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        params.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        params.put("userId", userId);
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // The whole answer is read as a UserCoinInfoEntity. It is reported only when its
                // data part is present; otherwise, as with a transport failure, nothing is
                // reported.
                UserCoinInfoEntity coin = GsonUtil.getInstall().fromJson(json.toString(), UserCoinInfoEntity.class);
                if (coin != null && coin.getData() != null) {
                    LogicResult result = new LogicResult(true, "");
                    result.setReturnObject(coin);
                    logicCallback(result, USER_COIN);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, ApiUrls.apiBaseUrl + "wealth/show", params, USER_COIN, tag);
    }

    /**
     * The gifts that can be given to songId of the anchor liveUserId: the list goes to the gift
     * dialog, and 33315 gives the two users at the head of the dialog (giver, then receiver).
     */
    public void requestGiftList(String liveUserId, String songId, String token) {
        // Null arguments are sent as empty strings rather than dropped from the query.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("liveuserid", liveUserId == null ? "" : liveUserId);
        params.put("songid", songId == null ? "" : songId);
        params.put("token", token == null ? "" : token);
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // A missing errcode is read as -1 and counts as a refusal.
                if (json.optInt("errcode", -1) != 0) {
                    logicCallback(new LogicResult(false, json.optString("msg")), SEND_FAILED);
                    return;
                }
                ArrayList<Gift> gifts = new ArrayList<>();
                JSONArray giftArray = json.optJSONArray("gifts");
                for (int i = 0; giftArray != null && i < giftArray.length(); i++) {
                    gifts.add(GsonUtil.getInstall().fromJson(giftArray.optJSONObject(i).toString(), Gift.class));
                }
                // Handed to GiftDialog through a static setter before the users are reported, so
                // the list is set by the time 33315 arrives; an answer without gifts sets an empty
                // list.
                GiftDialog.setGiftList(gifts);
                ArrayList<RoomTopUser> users = new ArrayList<>();
                JSONArray userArray = json.optJSONArray("users");
                for (int i = 0; userArray != null && i < userArray.length(); i++) {
                    users.add(GsonUtil.getInstall().fromJson(userArray.optJSONObject(i).toString(), RoomTopUser.class));
                }
                // Pads to at least two entries with blank RoomTopUser objects so the caller can
                // read giver and receiver by index; one user in the answer gives [that user,
                // blank], and more than two are kept.
                while (users.size() < 2) {
                    users.add(new RoomTopUser());
                }
                LogicResult result = new LogicResult(true, "");
                result.setReturnObject(users);
                logicCallback(result, GIFTS_LOADED);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                logicCallback(new LogicResult(false, getCommonErrString(error)), SEND_FAILED);
            }
        }, ApiUrls.apiBaseUrl + "live/rank/gifts", params, GIFTS_LOADED, tag);
    }

    /**
     * Gives count of giftId to songId: 530 with a CoinCallBackEnttiy once given, 1042 otherwise,
     * with return code -1 when the balance is short.
     */
    public void sendGift(String songName, String liveUserId, String songId, String token, boolean fromPackage, String giftId, String count) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        params.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        params.put("songname", songName == null ? "" : songName);
        params.put("liveuserid", liveUserId == null ? "" : liveUserId);
        params.put("songid", songId == null ? "" : songId);
        params.put("token", token == null ? "" : token);
        params.put("package", fromPackage ? "1" : "0");
        params.put("giftid", giftId == null ? "" : giftId);
        params.put("count", count);
        // Unlike the other calls here, this one goes through HttpRequestHelper.request rather than
        // get.
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                CoinCallBackEnttiy entity = GsonUtil.getInstall().fromJson(json.toString(), CoinCallBackEnttiy.class);
                // Success needs a parsed entity with errcode 0; the entity itself is the return
                // object and its msg the message.
                if (entity != null && entity.getErrcode() == 0) {
                    LogicResult result = new LogicResult(true, entity.getMsg());
                    result.setReturnObject(entity);
                    logicCallback(result, GIFT_SENT);
                } else {
                    // The server errcode is passed on, or -2 when absent, so -1 (short balance)
                    // can be told from other refusals.
                    logicCallback(new LogicResult(false, json.optString("msg"), json.optInt("errcode", -2)), SEND_FAILED);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                // Transport failures carry -2 as well, the same as a refusal without errcode.
                logicCallback(new LogicResult(false, getCommonErrString(error), -2), SEND_FAILED);
            }
        }, ApiUrls.apiBaseUrl + "live/rank/gift/send", params, GIFT_SENT, tag);
    }

    /** The room of an anchor, for sharing it: 528 with a RoomInfoEntity, 1040 when it failed. */
    public void requestAnchorInfo(String roomId, String sign) {
        // The caller supplies the sign; LiveAudioApi builds the request itself.
        LiveAudioApi.getInstance().getRoomInfo(roomId, sign, ANCHOR_LOADED, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // Only a missing data object counts as failure; errcode is not read here.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    logicCallback(new LogicResult(false, json.optString("msg")), ANCHOR_FAILED);
                    return;
                }
                LogicResult result = new LogicResult(true, "");
                result.setReturnObject(GsonUtil.getInstall().fromJson(data.toString(), RoomInfoEntity.class));
                logicCallback(result, ANCHOR_LOADED);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                logicCallback(new LogicResult(false, getCommonErrString(error)), ANCHOR_FAILED);
            }
        });
    }

    /**
     * Shared by followUser and unfollowUser; the parsed result is passed on whole, so its message
     * reaches the caller on success and failure.
     */
    private final JsonResponseListener2 followListener = new JsonResponseListener2() {
        @Override
        public void onResponseJson(JSONObject json, int reqCode) {
            LogicResult result = ResponseParser.getInstance().parseStandard(json);
            // On success the request code (544 or 546) is reused as the callback code; any other
            // result becomes 1056.
            logicCallback(result, result.isSuccess() ? reqCode : FOLLOW_FAILED);
        }

        @Override
        public void onErrorResponse(VolleyError error, int reqCode) {
            logicCallback(getCommonErrString(error), FOLLOW_FAILED);
        }
    };
}
