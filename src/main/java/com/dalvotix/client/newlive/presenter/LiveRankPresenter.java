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
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.entity.FriendStatusEntity;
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
    private static final String[] PERIODS = {"day", "month", "total"};
    private static final int RANK_LOADED = 1;
    private static final int STATUS_LOADED = 11;
    private static final int FOLLOWED = 544;
    private static final int UNFOLLOWED = 546;
    private static final int FOLLOW_FAILED = 1056;

    public LiveRankPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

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

    private void handleRank(JSONObject json) {
        if (json.optInt("errcode", -1) != 0) {
            logicCallback(new LogicResult(false, json.optString("msg")), LOAD_FAIL);
            return;
        }
        logicCallback(new LogicResult(true, json.optString("desc")), 4);
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < PERIODS.length; i++) {
            JSONObject period = json.optJSONObject(PERIODS[i]);
            ArrayList<RankingEntity> list = new ArrayList<>();
            JSONArray array = period == null ? null : period.optJSONArray("list");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {
                    RankingEntity entity = GsonUtil.getInstall().fromJson(array.optJSONObject(j).toString(), RankingEntity.class);
                    list.add(entity);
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
        if (MyApplication.getInstance().isLogin && !userIds.isEmpty()) {
            loadFriendStatus(TextUtils.join(",", userIds));
        }
    }

    private void loadFriendStatus(String userIds) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        params.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        params.put("userids", userIds);
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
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

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, ApiUrls.apiBaseUrl + "follow/status", params, STATUS_LOADED, tag);
    }

    public void followUser(String sign, String userId) {
        FollowApi.getInstance().createFollow(userId, sign, FOLLOWED, tag, followListener);
    }

    public void unfollowUser(String sign, String userId) {
        FollowApi.getInstance().deleteFollow(userId, sign, UNFOLLOWED, tag, followListener);
    }

    private final JsonResponseListener2 followListener = new JsonResponseListener2() {
        @Override
        public void onResponseJson(JSONObject json, int reqCode) {
            LogicResult result = ResponseParser.getInstance().parseStandard(json);
            logicCallback(result, result.isSuccess() ? reqCode : FOLLOW_FAILED);
        }

        @Override
        public void onErrorResponse(VolleyError error, int reqCode) {
            logicCallback(getCommonErrString(error), FOLLOW_FAILED);
        }
    };
}
